/*
 * Device item classes that fill detail layouts, draw compact rows, handle toggle and click
 * bindings, and report reminder feature state. The private helpers turn nullable integers into
 * number-plus-unit strings, and a null input stays null so the row builders receive null.
 * BaseChartItem reads fields inherited from DeviceSettings, and its static drawDetails is shared
 * with ChartRowDrawer, which passes values from its ReadingParams state. The toggle binding and
 * onToggle work on the same lfvSensor value.
 */
package app.chart;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.alarm.AlarmTextBuilder;
import app.alarm.DpaAlarm;
import app.callbacks.ThreadSafeContextHost;
import app.catalog.ItemSummary;
import app.device3.BaseRecord;
import app.device3.DeviceSettings;
import app.device3.ReadingParams;
import app.device3.UiConfig;
import app.device4.ActionHandler;
import app.device4.ActionHandler2;
import app.device4.BindingItem;
import app.device4.DeviceHost;
import app.device4.DpaType;
import app.device4.NamedItem;
import app.device4.ReminderItem;
import app.device4.StatusCategory;
import app.device4.TypedInfoHandler;
import app.request.XmlUtils;
import resources2.StringIds;
import app.ui.screens.DeviceSettingsFragment;
import app.ui.screens.PeriodSelectionItem;
import app.util.AppContext;
import app.util.LabelSource;
import app.util2.StringUtils;
import account.PlaceRecord;
import app.settings.SettingsProvider;
import report.layout.Item;
import report.layout.Layout2;

public final class ChartItems {

	/**
	 * Maps a flag to the on or off state string resource.
	 */
	private static final int pickLabelResource(boolean value)
	  { return value?StringIds.state_on:StringIds.state_off; }
	
	/**
	 * For example 5 becomes "5" followed by a space and the general unit string.
	 */
	private static final String formatGeneralLabel(Context context, Integer generalLabel)
	{ return (generalLabel==null)
		?null
		:(StringUtils.formatInt(generalLabel)+" "+
		  StringUtils.getResourceStringOrEmpty(context,StringIds.general_unit)); }
	
	private static final String formatDosingLabel(Context context, Integer dosingLabel)
	{ return (dosingLabel==null)
		?null
		:(StringUtils.formatInt(dosingLabel)+" "+
		  StringUtils.getResourceStringOrEmpty(context,StringIds.dosing_unit)); }
	
	private static final String formatDeviceLabel(Context context, Integer deviceLabel)
	{ return (deviceLabel==null)
		?null
		:(StringUtils.formatInt(deviceLabel)+" "+
		  StringUtils.getResourceStringOrEmpty(context,StringIds.device_unit)); }

	/**
	 * Shows the name resource of the DpaType rather than a number.
	 */
	private static final String formatUnitLabel(Context context, DpaType dpaType)
	{ return (dpaType==null)
		?null
		:StringUtils.getResourceStringOrEmpty(context,dpaType.getNameResId()); }

	private static final String formatNetworkLabel(Context context, Integer networkLabel)
	{ return (networkLabel==null)
		?null
		:(StringUtils.formatInt(networkLabel)+" "+
		  StringUtils.getResourceStringOrEmpty(context,StringIds.network_unit)); }

	static final class ChartItemVariant extends BaseChartItem<ScheduleHelper.DeviceOverviewInfo>
	{ ChartItemVariant(Parcel p, ScheduleHelper.DeviceOverviewInfo o)
		{ super(p,o); } }

	public abstract static class BaseChartItem<GeneralData extends ScheduleHelper.BaseDeviceState> extends DeviceSettings<GeneralData> implements ActionHandler,
		TypedInfoHandler, NamedItem<GeneralData>, ActionHandler2.ResultHandler, ActionHandler2.ToggleHandler
	{

	/**
	 * Rows are added in a fixed order, and each addSpacingOf call opens the next status category
	 * section.
	 */
	@Override
	protected void fillDetailsInternal(AppContext context, Layout2.LayoutBuilder builder)
	{
		final Context cx=context.getAppContext();
			
		builder.addSpacingOf(StatusCategory.stGeneral)
		 	   .addRange(StringIds.section_general,data)
		 	   .addText(context,StringIds.general_label,formatGeneralLabel(cx,flow))
		 	   .addSpacingOf(StatusCategory.stDosing)
	   		   .addText(context,StringIds.dosing_label,formatDosingLabel(cx,flowAlarm))
	   		   .addText(context,StringIds.network_label,formatNetworkLabel(cx,flowLimit))
	   		   .addText(context,StringIds.unit_label,formatUnitLabel(cx,lrcState))
	   		   .addText(context,StringIds.device_label,formatDeviceLabel(cx,ibaValue))
	   		   .addSpacingOf(StatusCategory.stDevice)
	   		   .addText(context,StringIds.model_label,data.getTitle())
	   		   .addText(context,StringIds.version_label,data.getDescription())
	   		   .addFieldRes(context,StringIds.status_label,data.getStatusCode())
	   		   .addFieldRes(context,StringIds.flag_label,pickLabelResource(batteryLow))
	   		   .addSpacingOf(StatusCategory.stNetwork);
		
		/* Hálózati adatok */
		if(StringUtils.isNotEmpty(wifiFirmware))
			builder.addText(context,StringIds.optional_label,wifiFirmware);
		// The count row shows getCount, which maps mqttEnabled to a yes or no label resource.
		builder.addTextOrEmpty(context,StringIds.primary_label,wifiKey,true)
			   .addTextOrEmpty(context,StringIds.secondary_label,wifiGateway,true)
			   .addFieldRes(context,StringIds.count_label,getCount()); }

	protected BaseChartItem(Parcel p, GeneralData o)
	  { super(p,o); }

	@Override
	protected final void fillRowsInternal(ThreadSafeContextHost context, Item.ItemBuilder builder, boolean expanded)
		{ if(expanded)drawDetails(context,builder,lrcState,flowLimit); }

	/**
	 * Static so ChartRowDrawer can reuse it with the barInfo and tprValue of its own state.
	 */
	static final void drawDetails(ThreadSafeContextHost context, Item.ItemBuilder builder, DpaType device, Integer version)
	{ final Context cx=context.getContext();
	  builder.addText(context,StringIds.unit_label,formatUnitLabel(cx,device))
	  	     .addText(context,StringIds.network_label,formatNetworkLabel(cx,version)); }
	
	@Override
	public final String getName()
	  { return wifiFirmware; }

	@Override
	public final void setName(String value)
	  { wifiFirmware=value; }

	@Override
	public final int getCount()
	  { return XmlUtils.getYesNoLabel(mqttEnabled); }
	
	@Override
	public final void showTypedInfo(Context context, TripSummary param)
	  { PeriodSelectionItem.createFactory(param).launchOn(context); }

	@Override
	public ItemSummary createStatusInfo(Context context, boolean indexed, String hint, String name)
	  { return AlarmTextBuilder.buildFromAlarm(DpaAlarm.fromCode(hint),indexed,name); }

	/**
	 * Acts only when param is true and command is 1: action 0 writes false and action 1 writes
	 * true, returning TRUE if updateValue reports success and null otherwise. Any other command or
	 * action gives FALSE, and param false gives null; for example command 1, action 1, param true
	 * calls updateValue(true).
	 */
	@Override
	public final Boolean onToggle(DeviceHost host, int command, int actionId, boolean param)
	{ if(param)
		switch(command)
		{case 1:
		    switch(actionId)
		    { case 0:
		        return lfvSensor.updateValue(false)?Boolean.TRUE:null;
		      case 1:
		    	return lfvSensor.updateValue(true)?Boolean.TRUE:null;
		      default:
		      	return Boolean.FALSE; }
		 default:
			return Boolean.FALSE; }
	  else
	  { return null; }}

	@Override
	public final void onStateChanged(DeviceHost host, boolean b)
		{ host.bindModel(DeviceSettingsFragment.createArguments(host.getModel(),b)); }
	
	@Override
	public final void onResult(DeviceHost host, int id)
	  {  }

	/**
	 * The click binding (id 0) is enabled only while the sensor value is true, and the toggle
	 * binding (id 1) is added after it.
	 */
	@Override
	public final void dispatchAction(BindingItem.BindingRegistry controller, ThreadSafeContextHost context, UiConfig ui, ManagedRequest options)
	{ controller.addItem(new BindingItem.ClickBinding(0,this,StringIds.action_default).setEnabled(lfvSensor.getValue()));
	  controller.addBinding(createToggleSetting()); }

	/**
	 * The labels and mode follow the current value: when enabled the labels are switch_on and
	 * state_off with mode 1, otherwise state_on and switch_off with mode 0.
	 */
	private final BindingItem.FlaggedBinding createToggleSetting()
	{ final boolean enabled=lfvSensor.getValue();
	  /* Felirat összeállítása */
	  final int stateLabel=enabled?StringIds.switch_on:StringIds.state_on;
	  final int optionLabel=enabled?StringIds.state_off:StringIds.switch_off;
	  final int stateMode=enabled?1:0;
	  final LabelSource stateLabels=new LabelSource().setResIdsVarargs(stateLabel,optionLabel);
	  return new BindingItem.FlaggedBinding(1,this,true,stateLabels,stateMode)
	  		 .setPriority(StringIds.toggle_title)
	  		 .setModeFlag3(lfvSensor.getValue()); }

	}

	/**
	 * Reminder record that arms its upgrade by setting the helper to true and reports that
	 * helper's value as a toggle feature state.
	 */
	public static final class SetChartItem extends BaseRecord<ScheduleHelper.DeviceWithStatus> implements ReminderItem
	{
		SetChartItem(Parcel p, ScheduleHelper.DeviceWithStatus o)
		  { super(p,o); }
		
		@Override
		public final int getPeriod()
		  { return StringIds.set_period; }
		
		@Override
		protected final void fillDetailsInternal(AppContext context, Layout2.LayoutBuilder builder)
		  { super.fillDetailsInternal(context,builder); }

		@Override
		public final boolean armUpgrade()
  		  { return getUpgradeHelper().updateValue(true); }

		@Override
		public final Object getFeatureState()
		  { return new FeatureStates.Toggle(getUpgradeHelper().getValue()); }

	}
	
	/**
	 * Compact row that, when expanded, shows the unit and network fields from its ChartRowState
	 * through BaseChartItem.drawDetails.
	 */
	static final class ChartRowDrawer extends ScheduleHelper.DeviceGroup
	{
	private ChartRowDrawer(PlaceRecord object, SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry node, ChartRowState state)
	  { super(object,node,state); }
	
	@Override
	protected final ChartRowState getSettings()
	  { return (ChartRowState)super.getSettings(); }
	
	@Override
	protected final void fillRows(ThreadSafeContextHost context, Item.ItemBuilder builder, boolean expanded)
	{ if(expanded)
	  { final ReadingParams state=getSettings();
		BaseChartItem.drawDetails(context,builder,state.barInfo,state.tprValue); } }

	/**
	 * Parcelable reading state whose createItem binds this instance to a new ChartRowDrawer.
	 */
	public static final class ChartRowState extends ReadingParams
	{
	public static final Parcelable.Creator<ChartRowState> CREATOR=new Parcelable.Creator<ChartRowState>()
	{ @Override
	  public final ChartRowState createFromParcel(Parcel p)
		{ return new ChartRowState(p); }
	  @Override
	  public final ChartRowState[] newArray(int size)
		{ return new ChartRowState[size]; }};

	ChartRowState(int sensor, int tension)
	  { super(sensor,tension); }
	
	private ChartRowState(Parcel p)
	  { super(p); }
	
	@Override
	protected final ScheduleHelper.DeviceGroup createItem(PlaceRecord object, SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry node)
	  { return new ChartRowDrawer(object,node,this); } 
	
	}

} }
