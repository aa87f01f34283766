/*
 * Shows four value buttons for a CalendarSettings device and lets the user change each one through
 * a wheel picker activity. onPreBind sets the layout, finds the title and the buttons, and makes
 * this fragment their click listener; applyDevice then fills each button from the device and
 * enables or disables all of them together. A tap in onClick picks a request code and a picker
 * column, or builds a time-only DateTimePicker for the date button, and starts the wheel activity.
 * handleActivityResult matches the same codes 2 to 5 and hands the picked value to the device, so
 * the two methods must keep those codes in step.
 */
package app.ui.screens;

import android.view.View;
import android.widget.TextView;

import app.chart.CalendarSettings;
import app.chart.ManagedRequest;
import app.chart.TripSummaryBase;
import app.util2.DateUtil;
import app.device4.DeviceView;
import app.picker.DateTimePicker;
import app.picker.PickerBase;
import app.picker.PickerColumn;
import app.ui.ExtendedIntent;
import app.util.ContextUtils;
import app.util.PluginScreen;

import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ViewUtil;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public final class DateActionScreen extends ScreenFragment<ScreenFragment.ScreenArgs<ManagedRequest>, CalendarSettings>
        implements View.OnClickListener {

    /**
     * Wraps the request together with DateActionScreen.class, so the returned ScreenArgs names
     * this screen along with its request; the raw ScreenArgs type leaves the generic parameter
     * unchecked.
     */
    public static final ScreenArgs<?> createState(ManagedRequest managedRequest) {
        return new ScreenArgs(managedRequest, DateActionScreen.class);
    }

    /**
     * The button fields are assigned in onPreBind and compared by identity in onClick, so
     * applyDevice and onClick rely on onPreBind having run first.
     */
    private CsButton primaryButton;
    private CsButton secondaryButton;
    private CsButton dateButton;
    private CsButton clearButton;

    /**
     * Each handled code returns true even when the picker was cancelled (a result code other than
     * -1, Activity.RESULT_OK) or no picker fragment came back, so such results are consumed
     * silently; unknown codes go to the superclass.
     */
    @Override
    protected final boolean handleActivityResult(int i, int i2, ExtendedIntent extendedIntent) {
        PickerBase pickerBase;
        CalendarSettings calendarItem;
        TripSummaryBase tripSummary;
        switch (i) {
            case 2:
                if (i2 == -1) {
                    pickerBase = CsWheelViewActivity2.findFragment(extendedIntent);
                    if (pickerBase != null) {
                        calendarItem = getDevice();
                        // Only the value of getColumnExtent(0) is read and handed to the device; a
                        // false return leaves the screen as it is, and a true return redraws it.
                        if (calendarItem != null && calendarItem.isEnabledDay(pickerBase.getColumnExtent(0))) {
                            refresh();
                        }
                    }
                }
                return true;
            case 3:
                if (i2 == -1) {
                    pickerBase = CsWheelViewActivity2.findFragment(extendedIntent);
                    if (pickerBase != null) {
                        calendarItem = getDevice();
                        if (calendarItem != null && calendarItem.isEnabledDayNext(pickerBase.getColumnExtent(0))) {
                            refresh();
                        }
                    }
                }
                return true;
            case 5:
                if (i2 == -1) {
                    pickerBase = CsWheelViewActivity2.findFragment(extendedIntent);
                    if (pickerBase != null) {
                        calendarItem = getDevice();
                        if (calendarItem != null && calendarItem.isValidDay(pickerBase.getColumnExtent(0))) {
                            refresh();
                        }
                    }
                }
                return true;
            case 4:
                if (i2 == -1) {
                    // Code 4 is started only by the date button, which launches a DateTimePicker,
                    // so this cast matches what onClick started.
                    pickerBase = (DateTimePicker) CsWheelViewActivity2.findFragment(extendedIntent);
                    if (pickerBase != null) {
                        tripSummary = (TripSummaryBase) getDevice();
                        if (tripSummary != null) {
                            AtomicInteger atomicInteger = new AtomicInteger();
                            AtomicInteger atomicInteger2 = new AtomicInteger();
                            // The two AtomicIntegers serve as out-parameters that extractTime
                            // fills from the picked date; their values are then passed to
                            // hasWarning, and true triggers a redraw.
                            DateUtil.extractTime(((DateTimePicker) pickerBase).getDate(), atomicInteger, atomicInteger2, null);
                            if (tripSummary.hasWarning(atomicInteger.get(), atomicInteger2.get())) {
                                refresh();
                            }
                        }
                    }
                }
                return true;
            default:
                return super.handleActivityResult(i, i2, extendedIntent);
        }
    }

    /**
     * Returns 1, which lies below every wheel request code (2 to 5) that this screen handles
     * itself.
     */
    @Override
    final int getRequestCode2() {
        return 1;
    }

    @Override
    public final void onClick(View view) {
        // Without a device, every tap is ignored, including taps made before the device is
        // available.
        if (view != null) {
            CalendarSettings baseItem = getDevice();
            if (baseItem != null) {
                int requestCode;
                PickerColumn pickerColumn;
                int titleRes;
                if (view == this.primaryButton) {
                    requestCode = 2;
                    pickerColumn = baseItem.buildMinPicker();
                    titleRes = StringIds.date_action_primary_label;
                } else if (view == this.secondaryButton) {
                    requestCode = 3;
                    pickerColumn = baseItem.buildMinPickerNext();
                    titleRes = StringIds.date_action_secondary_label;
                } else if (view == this.dateButton) {
                    DateTimePicker dateTimePicker = new DateTimePicker();
                    Date tripDate = baseItem.getTripDate();
                    // Only the time part is shown, starting from the trip date, with setMinutes(5)
                    // and UTC applied. This branch returns early because its code 4 and its picker
                    // type differ from the shared showWheelViewOn path.
                    dateTimePicker.setShowDate(false).setShowTime(true).setMinutes(5).setDate(tripDate).setUseUtc(true).getStyle().setResId(StringIds.date_action_date_label);
                    CsWheelViewActivity2.start(getActivity(), 4, dateTimePicker);
                    return;
                } else if (view == this.clearButton) {
                    requestCode = 5;
                    pickerColumn = baseItem.buildMaxPicker();
                    titleRes = StringIds.date_action_clear_label;
                } else {
                    return;
                }
                // The three column-picker buttons share this call; the request code and title come
                // from whichever branch matched.
                showWheelViewOn(requestCode, pickerColumn, titleRes);
            }
        }
    }

    @Override
    final CalendarSettings createDevice(DeviceView deviceView) {
        // A device view of another type gives null here, and both onClick and handleActivityResult
        // check getDevice() for null before using it.
        return ContextUtils.castOrNull(deviceView, CalendarSettings.class);
    }

    @Override
    protected final void onPreBind(PluginScreen pluginScreen, ScreenArgs<ManagedRequest> screenArgs) {
        super.onPreBind(pluginScreen, screenArgs);
        setContentLayout(LayoutIds.date_action_screen);
        TextView textView = (TextView) findViewInActivity(ViewIds.date_action_title);
        this.primaryButton = (CsButton) findViewInActivity(ViewIds.date_action_primary);
        this.secondaryButton = (CsButton) findViewInActivity(ViewIds.date_action_secondary);
        this.dateButton = (CsButton) findViewInActivity(ViewIds.date_action_date);
        this.clearButton = (CsButton) findViewInActivity(ViewIds.date_action_clear);
        // The title text comes from the request, not from the device.
        ViewUtil.setTextSafe(textView, screenArgs.connection.getTitleFor(this));
        ViewUtil.setClickListeners(this, this.primaryButton, this.secondaryButton, this.dateButton, this.clearButton);
    }

    @Override
    final void applyDevice(CalendarSettings calendarItem, boolean z) {
        // calendarItem is used without a null check, so callers must pass a non-null device; the
        // flag z is applied to all four buttons at once before their values are set.
        ViewUtil.setEnabled(z, this.primaryButton, this.secondaryButton, this.dateButton, this.clearButton);
        this.primaryButton.setValue(calendarItem.getMinMonth());
        this.secondaryButton.setValue(calendarItem.getMonthMax());
        this.dateButton.setValue(calendarItem.getDateText(getContext()));
        this.clearButton.setValue(calendarItem.getCurrentMonth());
    }
}
