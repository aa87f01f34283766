/*
 * Lets the user pick four settings on the connected device. Each button opens a wheel picker under
 * its own request code. The picked value comes back through handleActivityResult and handleResult,
 * which write it into the AbstractSettings model and refresh the screen if the model accepts it.
 * createDevice supplies that model, or null when the device view is of another type. onPreBind has
 * to run before any click or applyDevice call, because it caches the button views that onClick
 * compares against and applyDevice fills.
 */
package app.ui.screens;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.util.PluginScreen;

import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ViewUtil;

import app.device4.DeviceView;

import app.ui.ExtendedIntent;

import app.chart.SettingsScreens.AbstractSettings;
import app.chart.ManagedRequest;

import app.picker.PickerBase;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

import app.ui.screens.ScreenFragment.ScreenArgs;

/**
 * Screen with a number of action buttons.
 *
 * @see #newInstance(ManagedRequest)
 */
public final class ActionButtonsScreen extends ScreenFragment<ScreenArgs<ManagedRequest>, AbstractSettings<?>> implements View.OnClickListener {
    /**
     * Request codes 2 to 5 mark the four pickers. handleActivityResult claims exactly these codes
     * and passes all others to super. getRequestCode2 returns 1, which is outside this range.
     */
    private static final int PICKER_FIRST_REQUEST_CODE = 2;
    private static final int PICKER_SECOND_REQUEST_CODE = 3;
    private static final int PICKER_THIRD_REQUEST_CODE = 4;
    private static final int PICKER_FOURTH_REQUEST_CODE = 5;
    /**
     * These are assigned in onPreBind. onClick tells the buttons apart by reference, so they must
     * be the same instances that got this fragment as click listener.
     */
    private TextView firstActionView;
    private TextView secondActionView;
    private TextView thirdActionView;
    private TextView fourthActionView;

    /**
     * Creates a new instance of this class.
     *
     * @param request what data to pass.
     * @return the desired instance of this class.
     */
    public static ScreenArgs<?> newInstance(ManagedRequest request) {
        // The returned args pair the request with this class. The screen is later created from
        // them, and the request reaches onPreBind as args.connection.
        return new ScreenArgs<>(request, ActionButtonsScreen.class);
    }

    /**
     * Handles a result from a wheel view.
     *
     * @param requestCode what id is associated to the request.
     * @param resultCode  this will be {@link Activity#RESULT_OK} for positive results.
     * @param data        contains the wheel selection.
     */
    private void handleResult(int requestCode, int resultCode, ExtendedIntent data) {
        // Any result other than RESULT_OK, such as a cancelled picker, is ignored without touching
        // the model.
        if (resultCode == Activity.RESULT_OK) {
            final AbstractSettings<?> settings = getDevice();
            // The model can be null, for example when the device view is not a AbstractSettings;
            // the result is then dropped.
            if (settings == null) {
                return;
            }

            // The picker state is taken from the returned intent. When it is missing, nothing is
            // applied and the screen is not refreshed.
            final PickerBase state = CsWheelViewActivity2.findFragment(data);
            if (state != null) {
                final boolean success;
                switch (requestCode) {
                    case PICKER_FIRST_REQUEST_CODE:
                        // The first button's picker is built with createRangeSlider(this, true).
                        // Its selected value in column 0 is formatted by that column's first
                        // segment, and the result goes to applyMaxLimit.
                        success = settings.applyMaxLimit(state.getColumn(0)
                                .segmentAt(0)
                                .format(getContext(), state.getValue(0)
                                ));

                        break;
                    case PICKER_SECOND_REQUEST_CODE:
                        // This mirrors the first case, but for the slider built with false, and
                        // the result goes to applyMinLimit.
                        success = settings.applyMinLimit(state.getColumn(0)
                                .segmentAt(0)
                                .format(getContext(), state.getValue(0)
                                ));

                        break;
                    case PICKER_THIRD_REQUEST_CODE:
                        // The third button's picker comes from createSliderD. Its raw value in
                        // column 0 goes to isSlotFour, and the returned boolean counts as success.
                        success = settings.isSlotFour(state.getValue(0));

                        break;
                    case PICKER_FOURTH_REQUEST_CODE:
                        // The fourth button's picker comes from createSliderC. Its raw value goes
                        // to isSlotThree.
                        success = settings.isSlotThree(state.getValue(0));

                        break;
                    default:
                        // handleActivityResult only forwards the four picker codes, so this branch
                        // is a fallback that leaves the screen unchanged.
                        success = false;
                }
                // update success status?
                if (success) {
                    // The screen is redrawn only when the model reports that the value was taken.
                    // A false result leaves the displayed texts as they were.
                    refresh();
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        // Returning true marks the result as consumed, even when handleResult drops it because the
        // model is missing or the result was not OK.
        switch (requestCode) {
            case PICKER_FIRST_REQUEST_CODE:
            case PICKER_SECOND_REQUEST_CODE:
            case PICKER_THIRD_REQUEST_CODE:
            case PICKER_FOURTH_REQUEST_CODE:
                handleResult(requestCode, resultCode, data);

                return true;

            default:
                return super.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final int getRequestCode2() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
        // Each branch below reads the model again at click time. If the device is gone by then,
        // the click opens no picker.
        if (view == null) {
            return;
        }


        // Select first action button?
        if (view == firstActionView) {
            final AbstractSettings<?> settings = getDevice();
            if (settings == null) {
                return;
            }

            // The request code chosen here decides which setter handleResult calls later: code 2
            // leads to applyMaxLimit.
            showWheelViewOn(PICKER_FIRST_REQUEST_CODE, settings.createRangeSlider(this, true), StringIds.firstActionTitle);
        } else if (view == secondActionView) {
            final AbstractSettings<?> settings = getDevice();
            if (settings == null) {
                return;
            }

            // This is the same range slider, built with false; its result, under code 3, goes to
            // applyMinLimit.
            showWheelViewOn(PICKER_SECOND_REQUEST_CODE, settings.createRangeSlider(this, false), StringIds.secondActionTitle);
        } else if (view == thirdActionView) {
            final AbstractSettings<?> settings = getDevice();
            if (settings == null) {
                return;
            }

            // The picker for code 4 comes from createSliderD, and handleResult passes its result
            // to isSlotFour.
            showWheelViewOn(PICKER_THIRD_REQUEST_CODE, settings.createSliderD(), StringIds.thirdActionTitle);
        } else if (view == fourthActionView) {
            final AbstractSettings<?> settings = getDevice();
            if (settings == null) {
                return;
            }

            // The picker for code 5 comes from createSliderC, and handleResult passes its result
            // to isSlotThree.
            showWheelViewOn(PICKER_FOURTH_REQUEST_CODE, settings.createSliderC(), StringIds.fourthActionTitle);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final AbstractSettings<?> createDevice(DeviceView device) {
        // instanceof is false for null, so a missing device view also gives a null model. onClick
        // and handleResult both check for that case.
        return (device instanceof AbstractSettings) ? (AbstractSettings<?>) device : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPreBind(PluginScreen state, ScreenArgs<ManagedRequest> args) {
        // The base setup runs first. The layout is then set before any view lookup, since the
        // lookups search the content it inflates.
        super.onPreBind(state, args);

        setContentLayout(LayoutIds.screenActionButtons);

        final TextView titleView = (TextView) findViewInActivityChecked(ViewIds.actionButtonsTitle);
        firstActionView = (TextView) findViewInActivityChecked(ViewIds.firstActionButton);
        secondActionView = (TextView) findViewInActivityChecked(ViewIds.secondActionButton);
        thirdActionView = (TextView) findViewInActivityChecked(ViewIds.thirdActionButton);
        fourthActionView = (TextView) findViewInActivityChecked(ViewIds.fourthActionButton);

        // The title text comes from the request passed to newInstance.
        ViewUtil.setTextSafe(titleView, args.connection.getTitleFor(this));
        // One listener is shared by all four buttons, and onClick tells them apart by reference.
        ViewUtil.setClickListeners(this, firstActionView, secondActionView, thirdActionView, fourthActionView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final void applyDevice(AbstractSettings<?> model, boolean deviceReady) {
        // update enabled states
        ViewUtil.setEnabled(deviceReady, firstActionView, secondActionView, thirdActionView, fourthActionView);
        // update text values
        ViewUtil.setTextSafe(firstActionView, model.formatSlotThree(this));
        // The buttons were disabled just above while the device is not ready, but their texts are
        // still filled in. From the first button to the fourth, the texts come from
        // formatSlotThree, formatSlotFour, formatSlotTwo and formatSlotOne.
        ViewUtil.setTextSafe(secondActionView, model.formatSlotFour(this));
        ViewUtil.setTextSafe(thirdActionView, model.formatSlotTwo(this));
        ViewUtil.setTextSafe(fourthActionView, model.formatSlotOne());
    }
}
