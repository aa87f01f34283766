/*
 * Expanded device row that shows up to four optional sensor readings from its parcelable
 * BarValueRendererState through GeneralSettingsBase.addTimeFields. The state object creates the
 * renderer through createItem and hands itself to it as its settings.
 */
package app.chart;

import android.os.Parcel;
import android.os.Parcelable;

import account.PlaceRecord;
import app.callbacks.ThreadSafeContextHost;
import app.device3.SensorStatus;
import app.settings.SettingsProvider;
import report.layout.Item;

final class BarValueRenderer extends ScheduleHelper.DeviceGroup
{
private BarValueRenderer(PlaceRecord object, SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry node, BarValueRendererState state)
  { super(object,node,state); }

@Override
protected final BarValueRendererState getSettings()
  { return (BarValueRendererState)super.getSettings(); }

/**
 * Collapsed rows add nothing. When expanded, each null reading is passed on as 0 for the resource
 * id or null for the text, so only the present values get formatted.
 */
@Override
protected final void fillRows(ThreadSafeContextHost context, Item.ItemBuilder builder, boolean expanded)
{ if(expanded)
  { final SensorStatus state=getSettings();
    final Boolean relayMode=state.waterDetected;
    final Float relayTime=state.elapsedTime;
    final Integer relayOnTime=state.humidity;
    final Integer relayOffTime=state.battery;
    GeneralSettingsBase.addTimeFields
      (context,
       builder,
       relayMode==null
         ?0
         :GeneralSettingsBase.getTimeRes(relayMode.booleanValue()),
       relayTime==null
         ?null
         :GeneralSettingsBase.formatDurationFromView(context,relayTime.floatValue()),
       relayOnTime==null
         ?null
         :GeneralSettingsBase.formatTimeOf(context,relayOnTime.intValue()),
       relayOffTime==null
         ?null
         :GeneralSettingsBase.formatTimeFromView(context,relayOffTime.intValue())); } }

/**
 * Parcelable state whose CREATOR rebuilds it from a Parcel; createItem binds this state instance
 * to a new renderer.
 */
public static final class BarValueRendererState extends SensorStatus
{
public static final Parcelable.Creator<BarValueRendererState> CREATOR=new Parcelable.Creator<BarValueRendererState>()
{ @Override
  public final BarValueRendererState createFromParcel(Parcel p)
    { return new BarValueRendererState(p); }
  @Override
  public final BarValueRendererState[] newArray(int size)
    { return new BarValueRendererState[size]; }};

BarValueRendererState(int mode, int time)
  { super(mode,time); }

private BarValueRendererState(Parcel p)
  { super(p); }

@Override
protected final ScheduleHelper.DeviceGroup createItem(PlaceRecord object, SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry node)
  { return new BarValueRenderer(object,node,this); }

}
}
