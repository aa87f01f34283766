/*
 * Holds the status of one valve group: its group name, operating and bus state, refresh interval,
 * the valves, and the stored and setter lists. The status is loaded from an XML document by
 * loadFrom or restored from a Parcel, and written back by toXml or writeParcel. The Parcel layout
 * has fixed fields first, then a bitmask saying which optional parts follow. A dirty flag marks
 * local changes. While it is set, isUpdateDue is false, so getIntervalMs falls back to the regular
 * interval instead of 0. Valves are built only for names the device descriptor has settings for.
 */
package app.device;

import android.content.Context;
import android.os.Parcel;

import account.PlaceRecord;
import account.UserAccount;

import app.callbacks.ParcelWritable;
import app.catalog.DocumentNode;
import app.chart.DeviceDescriptor;
import app.chart.ScheduleHelper;
import app.chart.ScheduleHelper.Device;
import app.chart.ScheduleHelper.DeviceWithStatus;
import app.device2.ValveState;
import app.device2.OperatingState;
import app.device3.AlarmDeviceBase;
import app.device3.DeviceBase;
import app.device3.DeviceListHolder;
import app.device3.IndexPair;
import app.device3.LabelEntry;
import app.device3.PageItem;
import app.device4.DeviceView;
import app.device4.NodeUtils;
import app.device4.NodeUtils.Releasable;
import app.request.XmlUtils.XmlBuilder;
import app.settings.SettingsProvider;
import app.util.Assertions;
import app.util.KeyedList;
import app.util.BitFlags;
import app.util.ParcelUtils;
import app.util.XmlUtils;
import app.util2.DateUtil;
import app.util2.StringUtils;
import app.util3.Converter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class ValveStatusBase<PairedStoredList extends LabelEntry.LabelEntryList, PairedSetterList extends PageItem.PageItemList>
		implements ParcelWritable, Releasable
{
	/**
	 * Static, so the same reference is shared by every instance and passed to each valve it
	 * creates.
	 */
	protected static final AtomicReference<KeyedList> sharedSettings = new AtomicReference<>();

	private String groupName = "";
	protected ValveState busType = ValveState.btUnknown;
	protected int intervalSeconds = 0;
	protected OperatingState osType = OperatingState.osUnknown;

	private boolean dirty=false;
	protected ScheduleHelper.DeviceCollection<?> valves = null;
	protected PairedStoredList storedList = null;
	protected PairedSetterList setterList = null;
	protected PlaceRecord config = null;
	protected UserAccount options = null;
	protected long lastUpdate = 0;

	/**
	 * Resets the parsed status, but leaves config, options and lastUpdate untouched. loadFrom sets
	 * lastUpdate itself afterwards.
	 */
	private final void clearFields(){
		groupName = "";
		busType = ValveState.btUnknown;
		intervalSeconds = 0;
		osType = OperatingState.osUnknown;

		dirty=false;
		valves = null;
		storedList = null;
		setterList = null;
	}

	/**
	 * Valves whose description has no settings in the descriptor are skipped, so the result can be
	 * shorter than the number of d elements.
	 */
	private final List<Device<? extends ScheduleHelper.DeviceWithStatus>> readValves(Context context, Node valvesNode, DeviceDescriptor descriptor){
		List<Node> valveNodes = XmlUtils.getChildren(valvesNode,"d");
		List<Device<? extends DeviceWithStatus>> deviceList = new ArrayList<>(valveNodes.size());
		final int version = descriptor.getType().getId();
		final DocumentNode policy = this.getPolicy();
		final List<IndexPair> entries = descriptor.getEntries();
		for(Node valveNode: valveNodes){
			String name = AlarmDeviceBase.getDescription(valveNode);
			SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry settings = descriptor.findSettings(name);
			if(settings!=null){
				Device<? extends DeviceWithStatus> d = ScheduleHelper.DeviceWithStatus.createFromXml(context, valveNode, version, settings, name, policy, entries, ValveStatusBase.sharedSettings);
				deviceList.add(d);
			}
		}
		return deviceList;
	}

	private static final Node findDclNode(Node documentRoot){
		Node col = XmlUtils.getChild(documentRoot, "col");
		return XmlUtils.getChild(col, "dcl");
	}

	protected abstract PairedStoredList readPairedStored(Node pdvsNode);

	/**
	 * Layout: the count, then for each valve its selected key followed by its data.
	 * readValvesFromParcel reads in this order.
	 */
	public static final void writeValves(Parcel dst, Collection<? extends DeviceBase<? extends AlarmDeviceBase>> devices){
		ParcelUtils.writeInt(dst, devices.size());
		for(DeviceBase<? extends AlarmDeviceBase> valve: devices){
			ParcelUtils.writeString(dst, valve.getSelected().getKey());
			DeviceWithStatus.writeToParcel(dst, valve);
		}
	}

	protected ValveStatusBase(Parcel src,
							  DeviceDescriptor deviceDescriptor,
							  Converter<Parcel, ? extends PairedStoredList> storedConverter,
							  Converter.BiConverter<ValveStatusBase<?, ?>, Parcel, PairedSetterList> setterConverter,
							  PlaceRecord settings,
							  UserAccount options
	) {
		this.config = settings;
		this.options = options;
		// If any input is missing, the parcel is not read at all. The status starts empty, with
		// lastUpdate set to now.
		if(src==null||deviceDescriptor==null||storedConverter==null||setterConverter==null){
			this.groupName = "";
			this.busType = ValveState.btUnknown;
			this.intervalSeconds = 0;
			this.osType = OperatingState.osUnknown;

			this.dirty=false;
			this.valves = null;
			this.storedList = null;
			this.setterList = null;
			this.lastUpdate = DateUtil.currentMillis();
		} else {
			this.groupName = ParcelUtils.readStringValue(src);
			this.busType = ParcelUtils.readEnumOrDefault(src, ValveState.btUnknown);
			this.intervalSeconds = ParcelUtils.readInt(src);
			this.osType = ParcelUtils.readEnumOrDefault(src,OperatingState.osUnknown);
			this.lastUpdate = ParcelUtils.readLong(src);

			// Bit 1 means dirty, 2 means valves follow, 4 means a stored list follows, and 8 means
			// a setter list follows, matching writeParcel. Example: 3 means dirty with valves
			// only.
			int dataMask = ParcelUtils.readInt(src);
			this.dirty=BitFlags.allBitsSet(dataMask,1);
			this.valves = !BitFlags.allBitsSet(dataMask,2)
					? null
					: ScheduleHelper.DeviceCollection.createDeviceCollection(
							deviceDescriptor.getType(), this.readValvesFromParcel(src, deviceDescriptor)
						);
			this.storedList = !BitFlags.allBitsSet(dataMask,4)
					? null
					: storedConverter.convert(src);
			// The setter converter receives this object, so it can use the fields already read
			// above.
			this.setterList = BitFlags.allBitsSet(dataMask,8)
					? setterConverter.convert(this, src)
					: null;
		}
	}

	public final List<Device<? extends DeviceWithStatus>> readValvesFromParcel(Parcel src, DeviceDescriptor descriptor){
		int sz = ParcelUtils.readInt(src);
		List<Device<? extends DeviceWithStatus>> valves = new ArrayList<>(sz);
		final int version = descriptor.getType().getId();
		final DocumentNode policy = this.getPolicy();
		final List<IndexPair> entries = descriptor.getEntries();
		for(int i=0;i<sz;i++){
			final String stringKey = ParcelUtils.readStringValue(src);
			SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry settings = descriptor.findSettings(stringKey);
			if(settings!=null){
				Device<? extends DeviceWithStatus> d = DeviceWithStatus.createFromParcel(src, version, settings, stringKey,  policy, entries, ValveStatusBase.sharedSettings);
				valves.add(d);
			}
		}
		return valves;
	}

	private final void readStatus(Node dclNode){
        // Missing attributes fall back to an empty name and code 0 for each state and for the
        // interval.
        this.groupName = StringUtils.nullToEmpty(app.request.XmlUtils.getAttribute(dclNode, "dclg", ""));
        this.osType = OperatingState.fromCode(app.request.XmlUtils.getInt(dclNode, "sta", 0));
        this.busType = ValveState.fromCode(app.request.XmlUtils.getInt(dclNode, "clb", 0));
        this.intervalSeconds = app.request.XmlUtils.getInt(dclNode, "nrs", 0);
	}

	public final void clearDirty() {
		this.dirty=false;
	}

	protected abstract DocumentNode getPolicy();

	public final Document toXml(Context context){
		final XmlBuilder result = XmlBuilder.fromContext(context);
		final Node documentRoot = result.getNode();
		result.addConfig(documentRoot, options);
		Node colNode = result.childNode(documentRoot,"col");
		Node dclNode = result.childNode(colNode,"dcl");
		result.setString(dclNode, "dclg", groupName);
		if(valves!=null)valves.writeXml(result, dclNode);
		// The pdvs node is added only when there are setter entries to apply.
		if(setterList!=null&&!setterList.isEmpty()){
			Node pdvsNode = result.childNode(documentRoot,"pdvs");
			setterList.applyTo(result, pdvsNode);
		}
		Document result2 = result.finishDocument();
		if(Assertions.ENABLED)Assertions.expectSame(this, result2);
		return result2;
	}

	public final String getGroupName() {
		return groupName;
	}

	protected DeviceView getStatusInfo(){
		if (valves==null)return null;
		return valves.asDeviceCollection();
	}

	/**
	 * Examples: an update that is due gives 0; intervalSeconds of 0 or 1 gives the 10000 ms floor;
	 * 30 gives 30000 ms.
	 */
	public final long getIntervalMs(){
		if(this.isUpdateDue())return 0;
		int intervalSeconds = this.intervalSeconds;
		long ms = intervalSeconds < 2 ? 10000 : intervalSeconds * 1000;
		return ms;
	}

	public final boolean isDirty() {
		return this.dirty;
	}

	public final boolean isUpdateDue(){
		// An update is due only while the bus is in a transitional state and no local change is
		// pending.
		return busType.isTransitional() && !dirty;
	}

	protected final void markDirty(){
		this.dirty=true;
	}

	protected void loadFrom(Context context, Document document, DeviceDescriptor deviceDescriptor) {
		// Clearing first keeps earlier valves or lists from surviving a document that lacks them.
		this.clearFields();

		if(Assertions.ENABLED)Assertions.expectSame(this, document);
		Node root = XmlUtils.getRoot(document);
		this.readStatus(findDclNode(root));

		Node dvsNode = XmlUtils.getChild(root, "dvs");
		valves = ScheduleHelper.DeviceCollection.createDeviceCollection(
				deviceDescriptor.getType(), this.readValves(context, dvsNode, deviceDescriptor)
		);
		Node dclNode = XmlUtils.getChild(root, "pdvs");
		// The pdvs element supplies the stored list, and the subclass does the parsing.
		storedList = this.readPairedStored(dclNode);

		// Valves are refreshed only while the bus reports that a valve is in motion.
		if(this.busType==ValveState.btValveInMotion&& this.valves !=null){
			this.valves.refreshAll();
		}
		lastUpdate = DateUtil.currentMillis();
	}

	@Override
	public final void writeParcel(Parcel dst){
		ParcelUtils.writeString(dst, groupName);
		ParcelUtils.writeEnumOrdinal(dst, busType);
		ParcelUtils.writeInt(dst, intervalSeconds);
		ParcelUtils.writeEnumOrdinal(dst, osType);
		ParcelUtils.writeLong(dst, lastUpdate);
		DeviceListHolder valveList = valves;
		PairedStoredList storedList = this.storedList;
		PairedSetterList writeList = this.setterList;
		// The mask is written before the optional parts, so the reading constructor knows which of
		// them follow.
		int dataMask = this.dirty?1:0;
		if(valveList!=null)dataMask|=2;
		if(storedList!=null)dataMask|=4;
		if(writeList!=null)dataMask|=8;
		ParcelUtils.writeInt(dst, dataMask);
		if(valveList!=null)valveList.writeParcel(dst);
		if(storedList!=null)storedList.writeParcel(dst);
		if(writeList!=null)writeList.writeParcel(dst);
	}

	@Override
	public final void release() {
		// Only the valves and the setter list are released. The stored list is kept.
		dirty = false;
		NodeUtils.releaseOne(valves);
		NodeUtils.releaseOne(setterList);
	}
}
