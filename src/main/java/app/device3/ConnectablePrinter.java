/*
 * Connects device state parsed from XML with a live serial connection. The device owns a
 * ConnectionInfo, read from the Parcel and used while parsing XML, and a WlanSettings passed in,
 * which holds the connection. PrinterStatus keeps the volume, cartridge and water-hardness values,
 * filled from XML keys by matches or from device replies by applyCommand. On connect, WlanSettings
 * clears its status, listens for replies and queries every value; sendBluetoothData pushes edits
 * and then a save.
 */
package app.device3;

import android.content.Context;
import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.chart.FuelTankWidget;
import app.chart.ScheduleHelper;
import app.device2.HeatRecoveryType;
import app.device2.CartridgeType;
import app.device2.WaterHardnessUnit;
import app.device2.WifiState;
import app.device4.NodeMatcher;
import app.device4.NodeUtils;
import app.device4.ResourceOwner;
import app.device4.ValueSink;
import app.util3.Converter;
import app.request.XmlUtils;
import app.settings3.IntSetting;
import app.settings3.Setting;
import app.util.Assertions;
import app.util.ParcelUtils;
import app.util2.StringUtils;
import ble.GattConnection;
import app.device.protocol.ActionCommand;
import app.device.protocol.SearchCallback;
import app.device.protocol.Command;
import app.device.protocol.CommandListener;
import app.device.protocol.ActionSender;
import app.device.protocol.SsidType;
import bluetooth.device.DeviceParcel;
import bluetooth.device.SerialSearchConnection;
import bluetooth.device.UartDeviceConnection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Node;

public abstract class ConnectablePrinter<GeneralData extends AlarmDeviceBase<?>,
		ConnectData extends ConnectablePrinter.PrinterStatus.ConnectionInfo,
		BluetoothData extends ConnectablePrinter.PrinterStatus.WlanSettings>
		extends ScheduleHelper.Device<GeneralData> {
	/**
	 * Restored from the Parcel, or false without one, and recomputed in onInitialize from the
	 * device description.
	 */
	protected boolean enabled;

	protected final ConnectData connectInfo;
	protected final BluetoothData bluetoothSettings;

	/**
	 * Reads the base fields, then enabled, then the connection info the mapper builds from the
	 * same Parcel, in the order writeParcel writes them. The WLAN settings are taken as given, not
	 * read.
	 */
	protected ConnectablePrinter(Parcel in, GeneralData generalData, Converter.Mapper<Parcel, ? extends ConnectData> mapper, BluetoothData serialPassword) {
		super(in, generalData);

		enabled = in == null ? false : ParcelUtils.readBoolean(in);

		connectInfo = mapper.map(in);
		bluetoothSettings = serialPassword;
		connectInfo.attach(this);
		serialPassword.attach(this);
	}

	@Override
	protected final void appendXml(XmlUtils.XmlBuilder xml, Node root) {
		super.appendXml(xml, root);

		// ConnectionInfo.applyTo is final and empty, so the connection info adds no XML here.
		connectInfo.applyTo(xml, root);
	}

	@Override
	protected final boolean parseAttribute(Node node, String key, String value) {
		// The connection info sees a key only when the base class did not consume it.
		return super.parseAttribute(node, key, value)
				|| connectInfo.matches(node, key, value);
	}

	@Override
	protected final void onInitialize(Context context) {
		super.onInitialize(context);
		enabled = UartDeviceConnection.isSupported(context, data.getDescription());
	}

	protected final boolean isReadyToConnect() {
		// Needs support enabled and the current connection's search serial equal to the
		// description, ignoring case.
		return enabled && bluetoothSettings.isWlanSsidValid(data.getDescription());
	}

	@Override
	public final void writeParcel(Parcel dest) {
		super.writeParcel(dest);
		ParcelUtils.writeBoolean(dest, enabled);

		connectInfo.writeParcel(dest);
	}

	@Override
	public final void release() {
		super.release();
		NodeUtils.releaseEach(connectInfo, bluetoothSettings);
	}

	/**
	 * versionString and totalVolume are plain fields that collectChanges never sends; the eight
	 * settings can be sent back to the device.
	 */
	public static abstract class PrinterStatus
			implements ValueSink, NodeUtils.Releasable {
		protected String versionString;

		protected int totalVolume;

		// get set
		protected final IntSetting currentVolume;
		protected final IntSetting warningVolume;
		protected final IntSetting cartridgeVolume;
		protected final IntSetting cartridgeMaxVolume;

		protected final HeatRecoveryType.HeatRecoveryTypeParceler cartridgeType;
		protected final CartridgeType.CartridgeTypeParceler cartridgeLiters;
		protected final IntSetting waterHardness;
		protected final WaterHardnessUnit.WaterHardnessUnitRecord waterHardnessUnit;

		/**
		 * Each setting reads from the same Parcel, or gets its default when there is none, in the
		 * order writeParcel uses, so the two must change together.
		 */
		protected PrinterStatus(Parcel in) {
			if (in == null) {
				versionString = null;
				totalVolume = 0;
			} else {
				versionString = ParcelUtils.readString(in);
				totalVolume = ParcelUtils.readInt(in);
			}

			currentVolume = new IntSetting(this, in, 0);
			warningVolume = new IntSetting(this, in, 0);
			cartridgeVolume = new IntSetting(this, in, 0);
			cartridgeMaxVolume = new IntSetting(this, in, 0);

			cartridgeType = new HeatRecoveryType.HeatRecoveryTypeParceler(this, in, HeatRecoveryType.rtEwc);
			cartridgeLiters = new CartridgeType.CartridgeTypeParceler(this, in);
			waterHardness = new IntSetting(this, in, 0);
			waterHardnessUnit = new WaterHardnessUnit.WaterHardnessUnitRecord(this, in, WaterHardnessUnit.whDh);
		}

		/**
		 * Keys match case-insensitively. Plain fields and the cartridge and unit settings return
		 * at once. The five IntSetting keys only pick a target, which the shared call at the end
		 * parses. False lets callers try other handlers.
		 */
		protected boolean matches(Node node, String cmd, String value) {
			IntSetting setting;

			if (cmd.equalsIgnoreCase("VERSION")) {
				versionString = value;
				return true;
			} else if (cmd.equalsIgnoreCase("VOLCURRENT"))
				setting = currentVolume;
			else if (cmd.equalsIgnoreCase("VOLTOTAL")) {
				totalVolume = StringUtils.fromLocalisedStringAsInt(value);
				return true;
			} else if (cmd.equalsIgnoreCase("VOLWARNING"))
				setting = warningVolume;
			else if (cmd.equalsIgnoreCase("VOLCARTRIDGE"))
				setting = cartridgeVolume;
			else if (cmd.equalsIgnoreCase("VOLCARTRIDGEMAX"))
				setting = cartridgeMaxVolume;
			else if (cmd.equalsIgnoreCase("CARTRIDGETYPE")) {
				cartridgeType.parseValue(value);
				return true;
			} else if (cmd.equalsIgnoreCase("CARTRIDGELITERS")) {
				cartridgeLiters.parseValue(value);
				return true;
			} else if (cmd.equalsIgnoreCase("WATERHARDNESS"))
				setting = waterHardness;
			else if (cmd.equalsIgnoreCase("WATERHARDNESSUNIT")) {
				waterHardnessUnit.parseValue(value);
				return true;
			} else
				return false;

			setting.parseValue(value);
			return true;
		}

		/**
		 * Restores the no-Parcel defaults and marks cartridgeLiters unknown through writeUnknown.
		 * It runs on each new connection, so no earlier values remain.
		 */
		protected void resetStatus() {
			versionString = null;
			currentVolume.applyValue(0);
			totalVolume = 0;
			warningVolume.applyValue(0);
			cartridgeVolume.applyValue(0);
			cartridgeMaxVolume.applyValue(0);
			cartridgeType.applyValue(HeatRecoveryType.rtEwc);
			cartridgeLiters.writeUnknown();
			waterHardness.applyValue(0);
			waterHardnessUnit.applyValue(WaterHardnessUnit.whDh);
		}

		/**
		 * Device replies use setValue instead of the parseValue of the XML path; false hands the
		 * command on to WlanSettings.applyCommand.
		 */
		protected boolean applyCommand(Command cmd, String value) {
			Setting setting;
			switch (cmd) {
				case getVersion:
					versionString = value;
					return true;

				case getVolCurrent:
					setting = currentVolume;
					break;

				case getVolTotal:
					totalVolume = StringUtils.fromLocalisedStringAsInt(value);
					return true;

				case getVolWarning:
					setting = warningVolume;
					break;

				case getVolCartridge:
					setting = cartridgeVolume;
					break;

				case getVolCartridgeMax:
					setting = cartridgeMaxVolume;
					break;

				case getCartridgeType:
					setting = cartridgeType;
					break;

				case getCartridgeLiters:
					setting = cartridgeLiters;
					break;

				case getWaterHardnessIn:
					setting = waterHardness;
					break;

				case getWaterHardnessUnit:
					setting = waterHardnessUnit;
					break;

				default:
					return false;
			}

			setting.setValue(value);
			return true;
		}

		/**
		 * The shared flag is read afterwards by sendBluetoothData to decide whether to send
		 * setSaveAll.
		 */
		protected void collectChanges(ActionSender<ActionCommand> commands, AtomicBoolean notEmpty) {
			currentVolume.sendActionCommand(commands, ActionCommand.setVolCurrent, notEmpty);
			warningVolume.sendActionCommand(commands, ActionCommand.setVolWarning, notEmpty);
			cartridgeVolume.sendActionCommand(commands, ActionCommand.setVolCartridge, notEmpty);
			cartridgeMaxVolume.sendActionCommand(commands, ActionCommand.setVolCartridgeMax, notEmpty);
			// An rtUnknown cartridge type, and below a whUnknown hardness unit, are not sent from
			// here.
			if (cartridgeType.getValue() != HeatRecoveryType.rtUnknown)
				cartridgeType.sendActionCommand(commands, ActionCommand.setCartridgeType, notEmpty);
			cartridgeLiters.sendActionCommand(commands, ActionCommand.setCartridgeLiters, notEmpty);
			waterHardness.sendActionCommand(commands, ActionCommand.setWaterHardnessIn, notEmpty);
			if (waterHardnessUnit.getValue() != WaterHardnessUnit.whUnknown)
				waterHardnessUnit.sendActionCommand(commands, ActionCommand.setWaterHardnessUnit, notEmpty);
		}

		protected void writeParcel(Parcel dest) {
			ParcelUtils.writeStringOrNull(dest, versionString);
			ParcelUtils.writeInt(dest, totalVolume);

			ParcelWritable.Helper.writeMany(dest,
					currentVolume, warningVolume,
					cartridgeVolume, cartridgeMaxVolume,
					cartridgeType, cartridgeLiters,
					waterHardness, waterHardnessUnit);
		}

		@Override
		public void release() {
			NodeUtils.releaseEach(currentVolume, warningVolume,
					cartridgeVolume, cartridgeMaxVolume,
					cartridgeType, cartridgeLiters,
					waterHardness, waterHardnessUnit);
		}

		/**
		 * Every send first checks the connection field, so calls made while disconnected send
		 * nothing; requestWlanList then still delivers the end-of-list callback.
		 */
		public static abstract class WlanSettings
				extends FuelTankWidget.TankWidgetData
				implements CommandListener, SearchCallback, ResourceOwner.LifecycleResource {
			protected String wlanSsid;
			protected final IntSetting wlanPasswordVolume;
			protected WifiState wlanStatus;

			/**
			 * Null until the first list start arrives, then reused.
			 */
			private List<DeviceParcel> wlanNetworkList = null;
			/**
			 * The active connection, or null; set in onEvent and cleared in register.
			 */
			private SerialSearchConnection wlanPassword = null;

			protected WlanSettings() {
				super(null);
				wlanPasswordVolume = new IntSetting(this, null, 0);
				wlanStatus = WifiState.wsIdle;
			}

			/**
			 * Replies arrive later through onCommand; with setTime the clock is sent first.
			 */
			private final void resetWlanQueries(boolean setTime) {
				if (setTime)
					sendUnixTime();

				if (wlanPassword != null) {
					wlanPassword.sendCommand(Command.getWlanStatus, null);
					wlanPassword.sendCommand(Command.getWlanSsid, null);
					wlanPassword.sendCommand(Command.getVersion, null);

					wlanPassword.sendCommand(Command.getVolWarning, null);
					wlanPassword.sendCommand(Command.getVolTotal, null);
					wlanPassword.sendCommand(Command.getVolCurrent, null);

					wlanPassword.sendCommand(Command.getVolCartridge, null);
					wlanPassword.sendCommand(Command.getVolCartridgeMax, null);

					wlanPassword.sendCommand(Command.getCartridgeType, null);
					wlanPassword.sendCommand(Command.getCartridgeLiters, null);

					wlanPassword.sendCommand(Command.getWaterHardnessIn, null);
					wlanPassword.sendCommand(Command.getWaterHardnessOut, null);
					wlanPassword.sendCommand(Command.getWaterHardnessUnit, null);
				}
			}

			private final void sendUnixTime() {
				if (wlanPassword != null) {
					// Integer division drops the milliseconds: a getTime of 12,345 ms is sent as
					// "12".
					long secondsSinceEpoch = new Date().getTime() / 1000L;
					wlanPassword.matchesDevice(ActionCommand.setUnixTime, "" + secondsSinceEpoch);
				}
			}

			protected abstract void onCommandReceived(Command cmd);

			@Override
			public final void onCommand(Command cmd, String data) {
				applyCommand(cmd, data);
				onCommandReceived(cmd);
			}

			@Override
			public final void register(GattConnection gatt) {
				wlanPassword = null;
				onConnectionChanged(false);
			}

			@Override
			public final void onEvent(SerialSearchConnection gatt) {
				resetStatus();
				wlanPassword = gatt;
				gatt.setListener(this);
				onConnectionChanged(true);

				resetWlanQueries(true);
			}

			@Override
			protected final void resetStatus() {
				super.resetStatus();
				wlanPasswordVolume.applyValue(0);
				wlanSsid = null;
				wlanStatus = WifiState.wsIdle;
			}

			@Override
			protected final boolean applyCommand(Command cmd, String value) {
				if (super.applyCommand(cmd, value))
					return true;

				switch (cmd) {
					case getHardwareStatus:
					case getSerial:
					case getAck:
						return true;

					case getWlanSsid:
						wlanSsid = value;
						break;

					case getWaterHardnessOut:
						wlanPasswordVolume.setValue(value);
						break;

					case getWlanStatus:
						wlanStatus = WifiState.fromCode(StringUtils.fromLocalisedStringAsInt(value));
						break;

					// wlan list receiving
					case getWlanStartList:
						// Each start begins with an empty list.
						if (wlanNetworkList == null)
							wlanNetworkList = new ArrayList<>();
						else
							wlanNetworkList.clear();
						break;

					case getWlanAddList:
						// Entries that arrive before any start are dropped; each entry becomes a
						// wstKnownSsid DeviceParcel named by the reply.
						if (wlanNetworkList != null) {
							DeviceParcel network = new DeviceParcel(SsidType.wstKnownSsid);
							network.setName(value);
							wlanNetworkList.add(network);
						}
						break;

					case getWlanEndList:
						// The list is null if no start was ever received; later starts clear this
						// same instance.
						onNetworkListReceived(wlanNetworkList);
						return true;

					default:
						if (Assertions.ENABLED) {
							Assertions.expectNotEqual(this, "unknown Command: " + cmd.getCommand() + " (" + value + ")");
						}
						return false;
				}
				return true;
			}

			protected abstract void onNetworkListReceived(List<DeviceParcel> list);


			protected abstract void onConnectionChanged(boolean connected);

			@Override
			public final void resetConnection() {
				resetWlanQueries(false);
			}

			@Override
			protected final void collectChanges(ActionSender<ActionCommand> commands, AtomicBoolean notEmpty) {
				super.collectChanges(commands, notEmpty);

				wlanPasswordVolume.sendActionCommand(commands, ActionCommand.setWaterHardnessOut, notEmpty);
			}

			@Override
			public final void sendBluetoothData() {
				// Read once, so the whole batch goes to one connection.
				SerialSearchConnection btWrite = wlanPassword;

				if (btWrite != null) {
					if (Assertions.ENABLED)
						Assertions.expectSame(this, "sendBluetoothData");

					AtomicBoolean notEmpty = new AtomicBoolean(false);
					collectChanges(btWrite, notEmpty);

					if (notEmpty.get()) {
						Setting.sendAction(btWrite, ActionCommand.setSaveAll, null, notEmpty);
					}

					if (Assertions.ENABLED)
						Assertions.expectSame(this, "sendBluetoothDataFinished");
				}
			}

			public final void requestWlanList() {
				SerialSearchConnection btWrite = wlanPassword;
				if (btWrite != null) {
					btWrite.sendCommand(Command.getWlanList, null);
				} else {
					// A simulated end of list, so onNetworkListReceived still runs with whatever
					// list is held.
					onCommand(Command.getWlanEndList, null);
				}
			}

			/**
			 * The parameters shadow the connection and SSID fields, which is why they are used
			 * through this. The SSID is kept as the one the device now holds.
			 */
			public final void connectWlan(String wlanSsid, String wlanPassword) {
				SerialSearchConnection btWrite = this.wlanPassword;

				if (btWrite != null) {
					this.wlanSsid = wlanSsid;
					btWrite.matchesDevice(ActionCommand.setWlanSsid, wlanSsid);
					btWrite.matchesDevice(ActionCommand.setWlanPassword, wlanPassword);

					btWrite.matchesDevice(ActionCommand.setWlanSaveData, null);

					// The reply to the trailing status query updates wlanStatus through
					// applyCommand.
					btWrite.matchesDeviceSince(ActionCommand.setWlanConnect, null, 100);

					btWrite.matchesCommandSince(Command.getWlanStatus, null, 110);
				}
			}

			final boolean isWlanSsidValid(String description) {
				// Compares the description, not an SSID, with the connection's search serial;
				// false for an empty description or when there is no connection.
				return !StringUtils.isEmpty(description)
						&& wlanPassword != null
						&& StringUtils.equalsIgnoreCase(description, wlanPassword.getSearchSerial());
			}

			@Override
			public final void release() {
				super.release();
				NodeUtils.releaseOne(wlanPasswordVolume);
			}
		}

		/**
		 * Every override is final and only defers to the base, and applyTo writes nothing.
		 */
		public static abstract class ConnectionInfo
				extends FuelTankWidget.TankWidgetData
				implements NodeMatcher, NodeUtils.NodeApplier, ParcelWritable {

			protected ConnectionInfo(Parcel in) {
				super(in);
			}

			@Override
			public final void applyTo(XmlUtils.XmlBuilder xml, Node root) {}

			@Override
			public final boolean matches(Node node, String key, String value) {
				return super.matches(node, key, value);
			}

			@Override
			public final void writeParcel(Parcel dest) {
				super.writeParcel(dest);
			}
		}
	}
}
