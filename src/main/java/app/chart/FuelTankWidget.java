/*
 * Presents a device's tank and cartridge state as a widget: it fills status rows and detail pages,
 * offers a cartridge-selection action and a WLAN setup flow, and recalculates cartridge capacity
 * from fuel type, cartridge grade, water hardness and unit. The UI flow runs through numbered
 * request codes. onResult code 0 opens a fuel-type picker (code 2), isSelected code 2 opens the
 * cartridge picker (code 3), and code 3 applies the choice. showConnectDialog (code 4) leads
 * through provideValue to an SSID list (code 5), whose positive result in onItemClick marks the
 * host busy. The TankState is fetched from, or stored into, a KeyedList under one key, so widgets
 * built on the same list share it; setOwner decides which widget it notifies about connection
 * changes.
 */
package app.chart;

import android.annotation.SuppressLint;
import android.os.Parcel;

import bluetooth.device.DeviceParcel;
import bluetooth.device.UartDeviceConnection;
import app.callbacks.ThreadSafeContextHost;
import app.catalog.DocumentNode;
import app.device2.CommType;
import app.device2.CartridgeType;
import app.device2.HeatRecoveryType;
import app.device2.WaterHardnessUnit;
import app.device2.WifiState;
import app.device3.ConnectablePrinter;
import app.device3.UiConfig;
import app.device4.ActionHandler;
import app.device4.ActionHandler2;
import app.device4.Attachable;
import app.device4.BindingItem;
import app.device4.ConnectionHost;
import app.device4.DeviceHost;
import app.device4.ValueSink;
import app.formatter.CompositeFormatter;
import app.formatter.IntRangeFormatter;
import app.formatter.StringListFormatter;
import resources2.StringIds;
import res.ViewIds;
import app.device.protocol.Command;
import app.device.protocol.SearchResultListener;
import app.device.protocol.ListListener;
import app.device.protocol.QueryListener;
import app.picker.PickerBase;
import app.picker.PickerColumn;
import app.picker.PickerGroup;
import app.settings.SettingsProvider;
import app.span.IntSpan;
import app.text2.ElementVisitor;
import app.text2.SensorInfo;
import app.ui.ExtendedIntent;
import app.ui.screens.ButtonFormPage;
import app.ui.screens.InfoSubpageItem;
import app.ui.screens.SsidListFragment;
import app.util.AppContext;
import app.util.KeyedList;
import app.util2.MathUtils;
import app.util2.StringUtils;
import app.util3.Converter;
import widget.range.RangeBase;
import ble.BluetoothController;
import de.zentedor.tools.ui.AlertDialogBase;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ManagedDialog;
import report.layout.Item;
import report.layout.Layout2;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields bluetoothSettings, connectInfo, enabled and data are not declared here and so come
 * from ConnectablePrinter. Every handler interface this class implements is answered by switching
 * on the integer request or binding codes described in the overview.
 */
public final class FuelTankWidget extends ConnectablePrinter<ScheduleHelper.DeviceWithStatus, FuelTankWidget.TankWidgetData.TankWidgetLite, FuelTankWidget.TankWidgetData.TankState> implements ActionHandler2.ItemClickListener, ActionHandler2.ResultHandler, ActionHandler, ActionHandler2.SelectionChecker, ConnectionHost, ActionHandler2.ValueProvider {
    /**
     * Set by setListener and visited by notifyCallback when the shared TankState reports a
     * connection change; null means nobody is told.
     */
    protected ElementVisitor callback = null;

    /**
     * The third argument rebuilds the lightweight connection info from the parcel, and the fourth
     * reuses the TankState already stored in the KeyedList or creates one. setOwner runs right
     * after so that this widget is the one that TankState notifies.
     */
    FuelTankWidget(Parcel parcel, ScheduleHelper.DeviceWithStatus deviceWithStatus, KeyedList keyedList) {
        super(parcel, deviceWithStatus, TankWidgetData.TankWidgetLite.parcelCreator, TankWidgetData.TankState.getOrCreate(keyedList));
        bluetoothSettings.setOwner(this);
    }

    /**
     * True only when the ready-to-connect state exists and its WLAN status is wsConnected, so it
     * is always false while the widget is disabled.
     */
    private final boolean isTankConnected() {
        return hasTank() && bluetoothSettings.getStatus() == WifiState.wsConnected;
    }

    /**
     * Unlike TankState.hasTank, which looks at the cartridge type, this only checks getItem(1),
     * meaning the widget is enabled and isReadyToConnect holds.
     */
    private final boolean hasTank() {
        return getItem(1) != null;
    }

    /**
     * Builds a one-column picker of cartridge grades for the given fuel type, preselecting the
     * currently stored grade. The fuel type's sort key is stored as the group's label so that
     * isSelected, when code 3 comes back, can parse it with fromStringOrDefault and know which
     * type the chosen index belongs to. Without a tank state nothing is shown.
     */
    private final void showFuelPicker(DeviceHost deviceHost, HeatRecoveryType fuelType) {
        TankWidgetData.TankState item = getItem(1);
        if (item != null) {
            PickerGroup pickerGroup = new PickerGroup();
            pickerGroup.addColumn(item.buildTankChart(deviceHost, fuelType));
            pickerGroup.getStyle().setResId(StringIds.selectCartridge);
            pickerGroup.addLabel("" + fuelType.getSortKey());
            deviceHost.showPicker(this, pickerGroup, 3);
        }
    }

    @Override
    @SuppressLint({"MissingSuperCall"})
    public final boolean isReadOnly() {
        return false;
    }

    /**
     * Bluetooth counts as in use only when the ready-to-connect state exists and its active flag
     * has been set, either by setConnectionType or by TankState.onConnectionChanged.
     */
    @Override
    public final boolean usesBluetooth() {
        TankWidgetData.TankState item = getItem(1);
        return (item == null || !item.isActive()) ? false : true;
    }

    /**
     * Uses getItem(0), so it needs only the enabled flag, not isReadyToConnect; a disabled widget
     * yields no connection object.
     */
    @Override
    public final BluetoothController createView(BaseActivity baseActivity, SearchResultListener deviceCallback, int i) {
        TankWidgetData.TankState item = getItem(0);
        return item == null ? null : UartDeviceConnection.create(baseActivity, data.getDescription(), item, deviceCallback, i);
    }

    @Override
    public final void setListener(ElementVisitor elementVisitor) {
        this.callback = elementVisitor;
    }

    /**
     * The setup dialog is offered only when a tank state exists but WLAN is not connected. Request
     * code 4 is answered in provideValue.
     */
    public final void showConnectDialog(DeviceHost deviceHost) {
        if (hasTank() && !isTankConnected()) {
            AlertDialogBase<ContentDialog> dialog = new ContentDialog();
            dialog.withTitleRes(StringIds.wlanSetupTitle).setMessageRes(StringIds.wlanSetupMessage).withPositiveRes(StringIds.wlanSetupConfirm).withNegativeRes(StringIds.wlanSetupDecline);
            deviceHost.showOptions(this, dialog, DialogResult.NONE, 4);
        }
    }

    /**
     * Code 2 is the fuel-type picker: the selected index is mapped to a reagent type and the
     * cartridge picker is opened, returning null. Code 3 returns TRUE when applying the chosen
     * grade changed any stored value and null otherwise, including when there is no state. Any
     * other code returns FALSE.
     */
    @Override
    public final Boolean isSelected(DeviceHost deviceHost, int i, PickerBase pickerBase) {
        if (i != 2) {
            if (i == 3) {
                TankWidgetData.TankState item = getItem(1);
                return item != null && item.isAllowed(HeatRecoveryType.fromStringOrDefault(pickerBase.getLabel(0)), pickerBase.getValue(0)) ? Boolean.TRUE : null;
            }
            return false;
        }
        showFuelPicker(deviceHost, SettingsProvider.resolveDeviceCache(deviceHost).getWiFlow().getReagentType(pickerBase.getValue(0)));
        return null;
    }

    /**
     * Re-claims the shared TankState, because another widget built on the same KeyedList may have
     * made itself the owner since this one was constructed.
     */
    @Override
    public final void refresh() {
        bluetoothSettings.setOwner(this);
    }

    public final TankWidgetData currentTankData() {
        // The detail page therefore shows the Bluetooth state only while usesBluetooth holds, and
        // the parcel-based connection info otherwise.
        return usesBluetooth() ? bluetoothSettings : connectInfo;
    }

    // Index 1 is only available once the device is ready to connect.
    @Override
    public final TankWidgetData.TankState getItem(int i) {
        // Indexes other than 1 return the state whenever the widget is enabled. When it is
        // disabled every index yields null, which makes hasTank, usesBluetooth and createView all
        // fall back.
        if (enabled) {
            if (i == 1) {
                return isReadyToConnect() ? bluetoothSettings : null;
            }
            return bluetoothSettings;
        }
        return null;
    }

    @Override
    @SuppressLint({"MissingSuperCall"})
    public final boolean canHandle(ThreadSafeContextHost threadSafeContextHost, ManagedRequest renderState) {
        // Handling follows the same test as usesBluetooth.
        return usesBluetooth();
    }

    @Override
    public final void dispatchAction(BindingItem.BindingRegistry bindingRegistry, ThreadSafeContextHost threadSafeContextHost, UiConfig uiConfig, ManagedRequest renderState) {
        // The cartridge action (binding 0) appears only while Bluetooth is in use. Its mode2 is 0
        // when isFull holds and 1 otherwise (1 ^ 1 = 0, 1 ^ 0 = 1). The info action (binding 1) is
        // always added. Ids 0 and 1 are the codes onResult branches on.
        if (usesBluetooth()) {
            bindingRegistry.addItem(new BindingItem.ClickBinding(0, this, StringIds.selectCartridge).setDisplayIndex(2).setMode2(1 ^ (bluetoothSettings.isFull() ? 1 : 0)));
        }
        bindingRegistry.addItem(new BindingItem.ClickBinding(1, this, StringIds.info).setMode2(2));
    }

    @Override
    protected final void fillExtraDetails(AppContext appContext, Layout2.LayoutBuilder layoutBuilder) {
        super.fillExtraDetails(appContext, layoutBuilder);
        // The connection type code is appended only when the widget is enabled.
        if (getItem(0) != null) {
            layoutBuilder.addText(appContext, getTankInfo().getCode(), null);
        }
    }

    @Override
    protected final void fillDetailsInternal(AppContext appContext, Layout2.LayoutBuilder layoutBuilder) {
        currentTankData().fillDetails(appContext, layoutBuilder, this);
    }

    public final CommType getTankInfo() {
        return ConnectionHost.ConnectionHelper.getConnectionType(this);
    }

    @Override
    protected final boolean hasExtraInfo() {
        return usesBluetooth() || super.hasExtraInfo();
    }

    @Override
    protected final void fillRowsInternal(ThreadSafeContextHost threadSafeContextHost, Item.ItemBuilder itemBuilder, boolean z) {
        // Disabled widgets add no rows at all.
        if (enabled) {
            boolean hasTank = hasTank();
            // The connection row shows connected when the ready state exists. Otherwise it shows
            // busy while a DocumentNode task is running, and not connected in every other case.
            itemBuilder.addTextRes(threadSafeContextHost, StringIds.connection, hasTank ? StringIds.connected : DocumentNode.isTaskRunning() ? StringIds.busy : StringIds.notConnected);
            // The WLAN row is added only when the ready state exists and is marked active.
            TankWidgetData.TankState tankState = (!hasTank || !bluetoothSettings.isActive()) ? null : bluetoothSettings;
            if (tankState != null) {
                boolean z2 = tankState.getStatus() == WifiState.wsConnected;
                String name = tankState.getName();
                // An empty name adds nothing. A name such as Home is appended as " (Home)" after
                // the connected or not-connected text.
                if (StringUtils.isEmpty(name)) {
                    name = "";
                } else {
                    name = " (" + name + ")";
                }
                itemBuilder.addText(threadSafeContextHost, StringIds.wlan, StringUtils.getResourceStringOf(threadSafeContextHost, z2 ? StringIds.connected : StringIds.notConnected) + name);
            }
        }
    }

    @Override
    public final void setConnectionType(CommType connectionType) {
        // The active flag follows whether Bluetooth is the chosen connection type; it is left
        // untouched when the ready state is missing.
        TankWidgetData.TankState item = getItem(1);
        if (item != null) {
            item.setActive(connectionType == CommType.dctBluetooth);
        }
        // Choosing Bluetooth while no ready state exists cancels the running DocumentNode task,
        // which is the same task the busy row reports.
        if (!isConnectionValid(connectionType) && connectionType == CommType.dctBluetooth) {
            DocumentNode.cancelTask();
        }
    }

    public final boolean isConnectionValid(CommType connectionType) {
        // Any type other than dctBluetooth is valid. Bluetooth is valid only when getItem(1)
        // returns a state.
        return connectionType != CommType.dctBluetooth || getItem(1) != null;
    }

    final void notifyCallback() {
        // The field is read once into a local, so a concurrent setListener(null) cannot cause a
        // null call between the check and visit.
        ElementVisitor elementVisitor = this.callback;
        if (elementVisitor != null) {
            elementVisitor.visit(this);
        }
    }

    @Override
    public final void onItemClick(DeviceHost deviceHost, int i, int i2, ExtendedIntent extendedIntent) {
        // Code 5 is the SSID dialog opened from provideValue; a result of -1 sets the host busy,
        // and every other code or result is ignored.
        if (i == 5 && i2 == -1) {
            deviceHost.setBusy(true);
        }
    }

    @Override
    public final void onStateChanged(DeviceHost deviceHost, boolean z) {
        // The boolean argument is not consulted; the host model is always rebound to a fresh
        // ButtonFormPage entry.
        deviceHost.bindModel(ButtonFormPage.createEntry(deviceHost.getModel()));
    }

    @Override
    public final void onResult(DeviceHost deviceHost, int i) {
        // Code 1 comes from the info binding; code 0 comes from the cartridge binding and starts
        // the fuel-type choice.
        if (i == 1) {
            InfoSubpageItem.launch(deviceHost.getContext());
        } else if (i == 0) {
            List<HeatRecoveryType> fuelTypes = SettingsProvider.resolveDeviceCache(deviceHost).getWiFlow().getReagentTypes();
            // With more than one fuel type, a type picker with request code 2 is shown,
            // preselecting the stored type, and isSelected continues the flow. With exactly one
            // type the cartridge picker opens directly, and with none rtUnknown is used.
            if (fuelTypes.size() > 1) {
                PickerGroup pickerGroup = new PickerGroup();
                pickerGroup.getStyle().setResId(StringIds.selectCartridge);
                pickerGroup.addColumn(HeatRecoveryType.pickerFor(fuelTypes, currentTankData().getTankInfo()));
                deviceHost.showPicker(this, pickerGroup, 2);
                return;
            }
            showFuelPicker(deviceHost, fuelTypes.size() > 0 ? fuelTypes.get(0) : HeatRecoveryType.rtUnknown);
        }
    }

    @Override
    public final Boolean provideValue(DeviceHost deviceHost, int i, int i2, ManagedDialog<?> managedDialog) {
        // For code 4, a result of -1 from the WLAN setup dialog opens the SSID list with request
        // code 5; both outcomes return null. Any other code returns FALSE.
        if (i == 4) {
            if (i2 == -1) {
                deviceHost.showDialog(new SsidListFragment.SsidListParams(deviceHost.getModel()), 5);
                return null;
            }
            return null;
        }
        return false;
    }

    /**
     * Shared display logic for both the Bluetooth TankState and the parcel-based TankWidgetLite,
     * built on fields inherited from PrinterStatus such as warningVolume, cartridgeType and
     * waterHardness.
     */
    public static abstract class TankWidgetData extends ConnectablePrinter.PrinterStatus implements Attachable {
        /**
         * Receives this object from accept; it stays null until attach is called.
         */
        private ValueSink listener = null;

        protected TankWidgetData(Parcel parcel) {
            super(parcel);
        }

        final HeatRecoveryType getTankInfo() {
            return cartridgeType.getValue();
        }

        public final String describeFill(ThreadSafeContextHost threadSafeContextHost) {
            // A warning volume of zero or below means the warning is off. Otherwise the value is
            // converted by SensorInfo, printed with no decimals and followed by the context's
            // volume unit.
            int warningVolume = this.warningVolume.getValue();
            if (warningVolume <= 0) {
                return StringUtils.getResourceStringOf(threadSafeContextHost, StringIds.off);
            }
            SensorInfo forContext = SensorInfo.of(threadSafeContextHost);
            return StringUtils.formatFloat(forContext.convert(warningVolume), 0, true) + " " + StringUtils.getResourceStringOf(threadSafeContextHost, forContext.getVolumeUnit());
        }

        @Override
        public final void attach(ValueSink valueSink) {
            this.listener = valueSink;
        }

        public final int getTankCount() {
            return waterHardness.getValue();
        }

        public final WaterHardnessUnit getTankType() {
            return waterHardnessUnit.getValue();
        }

        public final boolean isFull() {
            // True whenever the stored waterHardness value is positive; dispatchAction uses it to
            // choose the cartridge action's mode.
            return waterHardness.getValue() > 0;
        }

        protected final void fillDetails(AppContext appContext, Layout2.LayoutBuilder layoutBuilder, FuelTankWidget fuelTankWidget) {
            // All volumes go through the same SensorInfo conversion and unit, so the page stays in
            // one unit system. totalVolume is a plain field, while the other volumes are read
            // through getValue.
            SensorInfo forContext = SensorInfo.of(appContext);
            int unitRes = forContext.getVolumeUnit();
            layoutBuilder.addSpacing(StringIds.valuesSection).addFieldPadded(appContext, StringIds.currentVolume, forContext.convert(currentVolume.getValue()), unitRes).addFieldPadded(appContext, StringIds.totalVolume, forContext.convert(totalVolume), unitRes).addFieldPadded(appContext, StringIds.cartridgeVolume, forContext.convert(cartridgeVolume.getValue()), unitRes).addFieldPadded(appContext, StringIds.cartridgeMaxVolume, forContext.convert(cartridgeMaxVolume.getValue()), unitRes);
            int warningVolume = this.warningVolume.getValue();
            // A non-positive warning volume is printed as the off text rather than as a number,
            // matching describeFill.
            if (warningVolume <= 0) {
                layoutBuilder.addText(appContext, StringIds.warningVolume, appContext.getString(StringIds.off));
            } else {
                layoutBuilder.addFieldPadded(appContext, StringIds.warningVolume, forContext.convert(warningVolume), unitRes);
            }
            layoutBuilder.addText(appContext, StringIds.cartridge, StringUtils.join(" ", appContext.getString(cartridgeType.getValue().getTitleRes()), StringUtils.formatInt(forContext.convert(cartridgeLiters.getValue().getLiters())) + " " + appContext.getString(forContext.getVolumeUnit()))).addText(appContext, StringIds.waterHardness, StringUtils.formatInt(waterHardness.getValue()) + " " + appContext.getString(waterHardnessUnit.getValue().getLabelRes()));
            layoutBuilder.addSpacing(StringIds.deviceSection);
            String str = this.versionString;
            // The firmware line appears only when a version string has been received.
            if (str != null) {
                layoutBuilder.addText(appContext, StringIds.firmware, appContext.getString(StringIds.productName) + " V" + str);
            }
            layoutBuilder.addText(appContext, StringIds.description, fuelTankWidget.data.getDescription()).addText(appContext, StringIds.product, appContext.getString(StringIds.productName));
            // Each subclass appends its own lines last: connection status for the lite info, and
            // WLAN state for TankState.
            fillExtraDetails(appContext, layoutBuilder, fuelTankWidget);
        }

        protected abstract void fillExtraDetails(AppContext appContext, Layout2.LayoutBuilder layoutBuilder, FuelTankWidget fuelTankWidget);

        @Override
        public final void accept(Object obj) {
            // The argument is ignored; the sink is always handed this object.
            ValueSink valueSink = this.listener;
            if (valueSink != null) {
                valueSink.accept(this);
            }
        }

        /**
         * Connection info restored from a parcel, used by currentTankData when Bluetooth is not in
         * use.
         */
        protected static final class TankWidgetLite extends ConnectablePrinter.PrinterStatus.ConnectionInfo {
            /**
             * Passed to the superclass constructor in FuelTankWidget so that the connection info
             * can be rebuilt from a Parcel.
             */
            static final Converter.Mapper<Parcel, TankWidgetLite> parcelCreator = parcel -> new TankWidgetLite(parcel);

            private TankWidgetLite(Parcel parcel) {
                super(parcel);
            }

            @Override
            protected final void fillExtraDetails(AppContext appContext, Layout2.LayoutBuilder layoutBuilder, FuelTankWidget fuelTankWidget) {
                // Adds the device status title taken from the widget's data.
                layoutBuilder.addFieldRes(appContext, StringIds.status, fuelTankWidget.data.getStatus().getTitleRes());
            }
        }

        /**
         * The Bluetooth-side state, shared through a KeyedList. It stores cartridge, hardness and
         * warning settings, fans received commands and network lists out to observers, and
         * forwards connection changes to its owner widget.
         */
        public static final class TankState extends ConnectablePrinter.PrinterStatus.WlanSettings {
            /**
             * Key under which getOrCreate stores and finds the shared instance in a KeyedList.
             */
            private static final int keyId = ViewIds.tankState;
            // Triplets of start, end and step.
            private static final int[] defaultRanges = {0, 100, 10, 200, 10000, 100};
            /**
             * Created lazily by addObserver; null until the first observer registers.
             */
            private List<QueryListener> observers = null;
            private ListListener listObserver = null;
            /**
             * The widget last passed to setOwner; onConnectionChanged notifies only this one.
             */
            private FuelTankWidget owner = null;
            private boolean active = false;

            private TankState() {
            }

            /**
             * Concatenates one picker segment per start, end, step triplet and sets the column
             * offset to the position of value i. When z is set, a range starting at 0 gets a
             * leading off entry instead of its zero value.
             */
            private static final PickerColumn buildRangeChart(ThreadSafeContextHost threadSafeContextHost, int[] iArr, int i, boolean z) {
                PickerColumn pickerColumn = new PickerColumn();
                SensorInfo forContext = SensorInfo.of(threadSafeContextHost);
                int unitRes = forContext.getVolumeUnit();
                int length = iArr == null ? 0 : iArr.length;
                int i4 = 0;
                int i5 = -1;
                for (int i6 = 0; i6 < length; i6 += 3) {
                    int i7 = iArr[i6];
                    int i8 = iArr[i6 + 1];
                    int i9 = iArr[i6 + 2];
                    // A zero step becomes 1 so that the index division below cannot divide by
                    // zero.
                    if (i9 == 0) {
                        i9 = 1;
                    }
                    // The absolute step is used for position arithmetic, while the signed step is
                    // passed on to the range builders.
                    int i10 = i9 < 0 ? i9 * (-1) : i9;
                    if (i7 <= i8) {
                        // Example with defaultRanges and value 30: the first triplet gives
                        // position 0 + (30 − 0) / 10 = 3. This lines up with off at position 0
                        // followed by 10, 20, 30 once the start is moved up by one step below.
                        if (MathUtils.isInRangeInt(i, i7, i8)) {
                            int i11 = i - i7;
                            i5 = i4 + (i11 / i10);
                        }
                    } else if (MathUtils.isInRangeInt(i, i8, i7)) {
                        int i12 = i8 - i;
                        i5 = i4 + (i12 / i10);
                    }
                    // The off entry takes the place of the zero value: the start is shifted by one
                    // step and the running position grows by one.
                    if (z && i7 == 0) {
                        i7 += i9;
                        pickerColumn.addSegment(StringListFormatter.createFromArray(StringUtils.getResourceStringOf(threadSafeContextHost, StringIds.off)));
                        i4++;
                    }
                    RangeBase rangeBase;
                    // Convertible sensor contexts get a span that converts each value; others show
                    // the raw integers.
                    if (forContext.isConvertible()) {
                        rangeBase = IntSpan.createEnd(forContext, i7, i8, i9, true);
                    } else {
                        rangeBase = IntRangeFormatter.createRangeAscendingFlagged(i7, i8, i9, true);
                    }
                    rangeBase.getSuffix().setResId(unitRes);
                    pickerColumn.addSegment(rangeBase);
                    // Advances the running position past this segment, so later triplets get
                    // offsets after all earlier entries.
                    i4 += rangeBase.getCount();
                }
                // If no triplet contains the value, the offset stays at -1.
                pickerColumn.setOffset(i5);
                return pickerColumn;
            }

            /**
             * The water-hardness config builds the column for the stored unit with value i
             * preselected.
             */
            private final PickerColumn buildChartForType(UiConfig.WaterHardnessConfig waterHardnessConfig, int i) {
                return waterHardnessConfig.calculateRanges(waterHardnessUnit.getValue(), i);
            }

            /**
             * Computes a cartridge's capacity in the target unit divided by the hardness
             * difference i − i2. When the difference is zero or negative, or the fuel type has no
             * capacity table, the result is 0 or is derived from a zero capacity.
             */
            private static final double computeFuelCost(HeatRecoveryType fuelType, CartridgeType fuelGrade, WaterHardnessUnit waterHardnessUnit, int i, int i2) {
                double d;
                if (i - i2 <= 0) {
                    return 0.0d;
                }
                double d2 = 0.0d;
                // Capacities are tabulated in whDh, except for the rtEwc table, which is in whE.
                // The result of convert is always taken from this base unit to the requested unit.
                WaterHardnessUnit waterHardnessUnit2 = WaterHardnessUnit.whDh;
                switch (fuelType) {
                    case rtEwc:
                        waterHardnessUnit2 = WaterHardnessUnit.whE;
                        switch (fuelGrade) {
                            case rstEwc5Liters:
                                d = 13300.0d;
                                d2 = d;
                                break;
                            case rstEwc10Liters:
                                d = 29900.0d;
                                d2 = d;
                                break;
                            case rstEwc14Liters:
                                d = 45600.0d;
                                d2 = d;
                                break;
                            case rstEwc18Liters:
                                d = 58600.0d;
                                d2 = d;
                                break;
                            case rstEwc20Liters:
                                d = 65100.0d;
                                d2 = d;
                                break;
                            case rstEwc23Liters:
                                d = 74900.0d;
                                d2 = d;
                                break;
                            case rstEwc30Liters:
                                d = 97700.0d;
                                d2 = d;
                                break;
                            case rstEwc40Liters:
                                d = 133000.0d;
                                d2 = d;
                                break;
                            case rstEwc50Liters:
                                d = 166250.0d;
                                d2 = d;
                                break;
                            case rstEwc60Liters:
                                d = 199500.0d;
                                d2 = d;
                                break;
                            case rstEwc70Liters:
                                d = 232750.0d;
                                d2 = d;
                                break;
                            case rstEwc80Liters:
                                d = 266000.0d;
                                d2 = d;
                                break;
                            case rstEwc120Liters:
                                d = 399000.0d;
                                d2 = d;
                                break;
                            case rstEwc140Liters:
                                d = 465500.0d;
                                d2 = d;
                                break;
                            case rstEwc180Liters:
                                d = 598500.0d;
                                d2 = d;
                                break;
                            case rstEwc250Liters:
                                d = 831250.0d;
                                d2 = d;
                                break;
                            case rstEwc400Liters:
                                d = 1330000.0d;
                                d2 = d;
                                break;
                            case rstEwc600Liters:
                                d = 1995000.0d;
                                d2 = d;
                                break;
                            default:
                                break;
                        }
                        break;
                    case rtHwe:
                    case rtHve:
                    case rtHvePlus:
                        // These three types multiply a per-type factor by the cartridge's litre
                        // count; a grade outside the five listed leaves the capacity at 0.
                        double d3 = 0.0d;
                        switch (fuelType) {
                            case rtHwe:
                                d3 = 928.0d;
                                break;
                            case rtHve:
                                d3 = 1250.0d;
                                break;
                            case rtHvePlus:
                                d3 = 3500.0d;
                                break;
                            default:
                                break;
                        }
                        switch (fuelGrade) {
                            case rstNormal7Liters:
                                d2 = d3 * 7.0d;
                                break;
                            case rstNormal14Liters:
                                d2 = d3 * 14.0d;
                                break;
                            case rstNormal30Liters:
                                d2 = d3 * 30.0d;
                                break;
                            case rstNormal6Liters:
                                d2 = d3 * 6.0d;
                                break;
                            case rstNormal4Liters:
                                d2 = d3 * 4.0d;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Example: rtHwe with rstNormal7Liters gives 928 × 7 = 6496 in the base unit. That
                // value is converted to the requested unit and, with i = 20 and i2 = 5, divided by
                // 15.
                return MathUtils.safeDivideDouble(waterHardnessUnit2.convert(d2, waterHardnessUnit), i - i2);
            }

            /**
             * Inverse of the range picker: walks the triplets as consecutive segments. If a
             * segment contains i, its valueAt(i) is returned; otherwise i is reduced by that
             * segment's count and the next triplet is tried. When nothing matches, the result is
             * 0.
             */
            private static final int findRangeIndex(int[] iArr, int i) {
                int i2;
                int length = iArr == null ? 0 : iArr.length;
                boolean z = false;
                int i3 = 0;
                int i4 = 0;
                while (!z && i3 < length) {
                    IntRangeFormatter createRangeAscendingFlagged = IntRangeFormatter.createRangeAscendingFlagged(iArr[i3], iArr[i3 + 1], iArr[i3 + 2], false);
                    if (createRangeAscendingFlagged.contains(i)) {
                        i2 = createRangeAscendingFlagged.valueAt(i);
                        z = true;
                    } else {
                        i3 += 3;
                        i -= createRangeAscendingFlagged.getCount();
                        // On a miss the previous result is kept, so the loop returns 0 unless some
                        // segment matched.
                        i2 = i4;
                    }
                    i4 = i2;
                }
                return i4;
            }

            /**
             * Reuses the instance stored under keyId; anything else stored there is replaced by a
             * new TankState, and the code relies on put returning the stored value.
             */
            private static final TankState getOrCreate(KeyedList keyedList) {
                Object obj = keyedList.get(keyId);
                return obj instanceof TankState ? (TankState) obj : keyedList.put(keyId, new TankState());
            }

            private final boolean isAllowed(HeatRecoveryType fuelType, int i) {
                // The picker index is turned into a grade by the fuel type itself before the grade
                // is checked and applied.
                return isAllowedForGrade(fuelType, fuelType.getCartridgeType(i));
            }

            private final boolean isAllowedForGrade(HeatRecoveryType fuelType, CartridgeType fuelGrade) {
                int i;
                boolean z;
                // An unknown fuel type forces the second hardness value, stored in
                // wlanPasswordVolume, to 0 and uses 0 in the calculation.
                if (fuelType.isUnknown()) {
                    i = 0;
                    z = wlanPasswordVolume.updateValue(0);
                } else {
                    i = wlanPasswordVolume.getValue();
                    z = false;
                }
                // A newly chosen cartridge starts full: both its remaining and its maximum volume
                // are set to the rounded capacity, and currentVolume is reset to 0.
                int round = (int) Math.round(computeFuelCost(fuelType, fuelGrade, waterHardnessUnit.getValue(), waterHardness.getValue(), i));
                // The non-short-circuit | makes every updateValue run, so all fields are written
                // even after an earlier one reports a change. The result is true if any field
                // changed.
                boolean isInRange = currentVolume.updateValue(0) | z;
                isInRange = cartridgeVolume.updateValue(round) | isInRange;
                isInRange = cartridgeMaxVolume.updateValue(round) | isInRange;
                isInRange = cartridgeType.updateValue(fuelType) | isInRange;
                return cartridgeLiters.updateValue(fuelGrade) | isInRange;
            }

            /**
             * Recomputes capacity for new hardness values i and i2 and a new unit, keeping the
             * cartridge's fill ratio. For an unknown cartridge type i2 is treated as 0.
             */
            private final boolean isWithinLimit(int i, int i2, WaterHardnessUnit waterHardnessUnit) {
                HeatRecoveryType value = cartridgeType.getValue();
                if (value.isUnknown()) {
                    i2 = 0;
                }
                double computeFuelCost = computeFuelCost(value, cartridgeLiters.getValue(), waterHardnessUnit, i, i2);
                int value2 = cartridgeMaxVolume.getValue();
                // Example: 300 left of a maximum of 600 with a new capacity of 400 gives 300 / 600
                // × 400 = 200. When the old maximum is 0 the remaining volume becomes 0.
                double d = value2 > 0 ? (double) cartridgeVolume.getValue() / (double) value2 * computeFuelCost : 0.0d;
                // As in isAllowedForGrade, | writes all five fields and reports whether any of
                // them changed.
                return cartridgeVolume.updateValue((int) Math.round(d)) | cartridgeMaxVolume.updateValue((int) Math.round(computeFuelCost)) | waterHardness.updateValue(i) | wlanPasswordVolume.updateValue(i2) | this.waterHardnessUnit.updateValue(waterHardnessUnit);
            }

            /**
             * Duplicates are ignored, so each observer receives each command once.
             */
            public final void addObserver(QueryListener observer) {
                if (this.observers == null) {
                    this.observers = new ArrayList<>();
                }
                if (this.observers.contains(observer)) {
                    return;
                }
                this.observers.add(observer);
            }

            public final PickerColumn buildTankChart(ThreadSafeContextHost threadSafeContextHost, HeatRecoveryType fuelType) {
                return fuelType.cartridgeColumn(threadSafeContextHost, cartridgeLiters.getValue());
            }

            public final PickerColumn buildDefaultChart(ThreadSafeContextHost threadSafeContextHost) {
                // The off entry is included, so a warning volume of 0 preselects off.
                return buildRangeChart(threadSafeContextHost, defaultRanges, warningVolume.getValue(), true);
            }

            public final PickerColumn buildFirstChart(UiConfig.WaterHardnessConfig waterHardnessConfig) {
                return buildChartForType(waterHardnessConfig, waterHardness.getValue());
            }

            public final PickerColumn buildSecondChart(UiConfig.WaterHardnessConfig waterHardnessConfig) {
                return buildChartForType(waterHardnessConfig, wlanPasswordVolume.getValue());
            }

            public final PickerColumn buildTypeChart() {
                PickerColumn pickerColumn = new PickerColumn();
                // The order here, whDh then whE, is the order checkTankIndex assumes when mapping
                // a position back to a unit.
                pickerColumn.addSegment(CompositeFormatter.createFromArray(new int[]{WaterHardnessUnit.whDh.getLabelRes(), WaterHardnessUnit.whE.getLabelRes()}));
                WaterHardnessUnit value = waterHardnessUnit.getValue();
                int i = 0;
                // Only whE selects position 1; whDh, whUnknown and any other unit select position
                // 0.
                switch (value) {
                    case whE:
                        i = 1;
                        break;
                    default:
                        break;
                }
                pickerColumn.setOffset(i);
                return pickerColumn;
            }

            public final int getTankTypeValue() {
                return wlanPasswordVolume.getValue();
            }

            public final String getName() {
                return this.wlanSsid;
            }

            public final WifiState getStatus() {
                return this.wlanStatus;
            }

            final boolean isActive() {
                return this.active;
            }

            public final boolean hasTank() {
                return !cartridgeType.getValue().isUnknown();
            }

            public final boolean isUnitSystemSet() {
                return waterHardnessUnit.getValue() != WaterHardnessUnit.whUnknown;
            }

            /**
             * The outlet hardness (second chart) is set only on cartridge types marked supported.
             */
            public final boolean isSecondChartEnabled() {
                return cartridgeType.getValue().isSupported();
            }

            public final void removeObserver(QueryListener observer) {
                List<QueryListener> list = this.observers;
                if (list != null) {
                    list.remove(observer);
                }
            }

            final boolean setActive(boolean z) {
                // Returns true only when the flag actually changes.
                if (this.active != z) {
                    this.active = z;
                    return true;
                }
                return false;
            }

            final void setOwner(FuelTankWidget fuelTankWidget) {
                this.owner = fuelTankWidget;
            }

            public final void setListObserver(ListListener listObserver) {
                this.listObserver = listObserver;
            }

            public final boolean isRangeValid(int i) {
                // Turns a picker position into a warning volume through defaultRanges and stores
                // it, returning whether the value changed.
                return warningVolume.updateValue(findRangeIndex(defaultRanges, i));
            }

            public final boolean checkTank(UiConfig.WaterHardnessConfig waterHardnessConfig, int i) {
                // Replaces the first hardness value with the one the config maps position i to,
                // keeping the second value and the unit.
                return isWithinLimit(waterHardnessConfig.findRangeIndex(i), wlanPasswordVolume.getValue(), waterHardnessUnit.getValue());
            }

            public final boolean checkTankAlt(UiConfig.WaterHardnessConfig waterHardnessConfig, int i) {
                // Replaces the second hardness value instead, keeping the first value and the
                // unit.
                int rangeIndex = waterHardnessConfig.findRangeIndex(i);
                return isWithinLimit(waterHardness.getValue(), rangeIndex, waterHardnessUnit.getValue());
            }

            public final boolean checkTankType(WaterHardnessUnit waterHardnessUnit) {
                // Changes only the unit, rescaling the capacities for the stored hardness values.
                return isWithinLimit(waterHardness.getValue(), wlanPasswordVolume.getValue(), waterHardnessUnit);
            }

            public final boolean checkTankIndex(int i) {
                // Position 1 is whE; every other position, including out-of-range ones, is whDh.
                return checkTankType(i != 1 ? WaterHardnessUnit.whDh : WaterHardnessUnit.whE);
            }

            @Override
            protected final void fillExtraDetails(AppContext appContext, Layout2.LayoutBuilder layoutBuilder, FuelTankWidget fuelTankWidget) {
                int i;
                // Only wsConnected counts as connected; every other status shows as not connected.
                if (this.wlanStatus == WifiState.wsConnected) {
                    i = StringIds.connected;
                } else {
                    i = StringIds.notConnected;
                }
                layoutBuilder.addText(appContext, StringIds.wlan, appContext.getString(i));
            }

            @Override
            protected final void onCommandReceived(Command command) {
                // Each received command is passed to every registered observer in registration
                // order.
                List<QueryListener> list = this.observers;
                if (list != null) {
                    for (QueryListener observer : list) {
                        observer.onQuery(command);
                    }
                }
            }

            @Override
            protected final void onNetworkListReceived(List<DeviceParcel> list) {
                // The observer gets a copy of the list, and an empty list rather than null when no
                // list arrived.
                ListListener listObserver = this.listObserver;
                if (listObserver != null) {
                    ArrayList<DeviceParcel> copy;
                    if (list == null) {
                        copy = null;
                    } else {
                        copy = new ArrayList<>(list);
                    }
                    listObserver.onList(copy == null ? new ArrayList<>() : copy);
                }
            }

            @Override
            protected final void onConnectionChanged(boolean z) {
                // The active flag is set directly, without setActive's change check, and then the
                // owner widget's callback is notified so that it can redraw.
                this.active = z;
                FuelTankWidget fuelTankWidget = this.owner;
                if (fuelTankWidget != null) {
                    fuelTankWidget.notifyCallback();
                }
            }
        }
    }
}
