package app.chart;

import android.os.Parcel;
import android.os.Parcelable;

import account.PlaceRecord;
import app.callbacks.ThreadSafeContextHost;
import app.device3.SensorStatus;
import app.settings.SettingsProvider;
import report.layout.Item;

/**
 * Detail row built from SensorStatus fields. Each missing value is passed as 0 or null, and
 * addTimeFields receives those values in place of the formatted ones.
 */
final class BarValueRenderer extends BaseRowView.HygieneItem
{
private BarValueRenderer(PlaceRecord object, SettingsProvider.EntrySet.EntryGroup.AbstractEntry node, BarValueRendererState state)
  { super(object,node,state); }

@Override
protected final BarValueRendererState getState()
  { return (BarValueRendererState)super.getState(); }

@Override
protected final void buildDetails(ThreadSafeContextHost context, Item.ItemBuilder builder, boolean expanded)
{ if(expanded)
  { final SensorStatus state=getState();
    final Boolean relayMode=state.waterDetected;
    final Float relayTime=state.elapsedTime;
    final Integer relayOnTime=state.humidity;
    final Integer relayOffTime=state.battery;
    // Arguments go in the order mode resource, elapsed duration, on time, off time. Null sensor
    // values become 0 for the resource and null for the texts.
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
protected final BaseRowView.HygieneItem createStatusItem(PlaceRecord object, SettingsProvider.EntrySet.EntryGroup.AbstractEntry node)
  { return new BarValueRenderer(object,node,this); }

}
}
