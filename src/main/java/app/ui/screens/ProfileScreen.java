/*
 * Drives a profile screen for a TripSummaryBase model. It holds a profile overview, an edit
 * button, a confirmation dialog button, a value picker and a time picker. onPreBind caches the
 * views and registers this fragment for clicks and profile changes. onClick opens a screen, dialog
 * or picker. The answer comes back through handleActivityResult under codes 2 to 4, which writes
 * it into the model and refreshes when the model accepts it. applyDevice shows or hides parts
 * depending on which interfaces the model implements and fills the button texts.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.util.Casts;
import app.util.PluginScreen;

import de.zentedor.syr.connect.sc.ui.view.UiScProfilesOvView;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewUtil;

import app.device4.DeviceView;
import app.device4.SelfLearningHolder;
import app.device4.StateProvider;

import app.ui.ExtendedIntent;

import app.chart.ManagedRequest;
import app.chart.TripSummaryBase;

import app.picker.DateTimePicker;
import app.picker.PickerColumn;
import app.picker.PickerBase;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

import app.ui.screens.ScreenFragment.ScreenArgs;

import app.util2.DateUtil;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen for a number of profiles.
 *
 * @see #newInstance(ManagedRequest)
 */
public final class ProfileScreen extends ScreenFragment<ScreenArgs<ManagedRequest>, TripSummaryBase> implements View.OnClickListener, UiScProfilesOvView.ProfileChangedListener {
    /**
     * Code 2 is used for the confirmation dialog, code 3 for the value wheel and code 4 for the
     * time picker. handleActivityResult dispatches on these codes.
     */
    private static final int PICKER_FIRST_REQUEST_CODE = 2;
    private static final int PICKER_SECOND_REQUEST_CODE = 3;
    private static final int PICKER_THIRD_REQUEST_CODE = 4;
    private UiScProfilesOvView profilesView;
    private View editButton;
    private TextView dialogButton;
    private TextView valueView;
    private TextView dateView;
    private View actionsContainer;

    /**
     * Creates a new instance of this class.
     *
     * @param request what data to pass.
     * @return the desired instance of this class.
     */
    public static ManagedRequest.RequestListener newInstance(ManagedRequest request) {
        // The ScreenArgs built here are returned as a ManagedRequest.RequestListener.
        return new ScreenArgs<>(request, ProfileScreen.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        switch (requestCode) {
            case PICKER_FIRST_REQUEST_CODE:
                // A confirmed dialog only triggers refreshWith(true) if the model then reports
                // isStartNowSelected. Otherwise nothing changes.
                if (resultCode == Activity.RESULT_OK) {
                    final TripSummaryBase header = getDevice();
                    if (header != null && header.isStartNowSelected()) {
                        // data changed
                        refreshWith(true);
                    }
                }

                return true;

            case PICKER_SECOND_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // If the picker state is missing or the model is gone, the result is dropped.
                    final PickerBase state = CsWheelViewActivity2.findFragment(data);
                    if (state != null) {
                        // The value in column 0 is passed to isBitSet, and the screen is refreshed
                        // only if it returns true.
                        final TripSummaryBase header = getDevice();
                        // apply; check success
                        if (header != null && header.isBitSet(state.getValue(0))) {
                            // data changed
                            refresh();
                        }
                    }
                }

                return true;

            case PICKER_THIRD_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The cast holds because onClick only starts code 4 with a DateTimePicker. Any
                    // other non-null fragment here would throw ClassCastException.
                    final DateTimePicker state = (DateTimePicker) CsWheelViewActivity2.findFragment(data);
                    if (state != null) {
                        final TripSummaryBase header = getDevice();
                        if (header != null) {
                            // The AtomicIntegers act as output parameters that extractTime fills
                            // with the hour and minute of the picked date. For example, 14:35
                            // gives 14 and 35. The model's hasWarning then decides whether a
                            // refresh is needed.
                            final AtomicInteger hours = new AtomicInteger();
                            final AtomicInteger minutes = new AtomicInteger();
                            DateUtil.extractTime(state.getDate(), hours, minutes, null);
                            // apply; check success
                            if (header.hasWarning(hours.get(), minutes.get())) {
                                // user interface update needed
                                refresh();
                            }
                        }
                    }
                }

                return true;

            default:
                // Codes outside 2 to 4 go to the base class.
                return super.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onProfileChanged(UiScProfilesOvView sender, boolean reload) {
        // Changes are only acted on when reload is enabled and they come from this screen's own
        // overview. The sender's reload flag is passed on to refreshAndRequest.
        if (isReloadEnabled() && sender == profilesView) {
            // user interface update needed
            refreshAndRequest(true, reload);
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
    public final ManagedRequest getProfileSource() {
        // The profile source is the connection this screen was created with.
        return getBuilder().connection;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getRequestCode() {
        // This returns 5, which is outside the dialog and picker codes 2 to 4.
        return 5;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
        // All actions need the model, so a click while no TripSummaryBase is present does nothing.
        if (view == null) {
            return;
        }
        // cache reference
        final TripSummaryBase header = getDevice();
        // model available?
        if (header == null) {
            return;
        }
        // determine user interaction
        if (view == editButton) {
            // Edit only acts for SelfLearningHolder models, which is the same condition under
            // which applyDevice shows the edit button. A null state from createStateFor opens
            // nothing.
            if (header instanceof SelfLearningHolder) {
                final ScreenArgs<?> state = ProfileOverviewFragment.createStateFor(getContext(), getBuilder().connection);
                // screen available?
                if (state != null) {
                    runAction(state);
                }
            }
        } else if (view == dialogButton) {
            // The dialog's answer returns under code 2, where handleActivityResult only reacts to
            // RESULT_OK.
            new ContentDialog().withNegativeRes(StringIds.dialogNegative)
                    .withPositiveRes(StringIds.dialogPositive)
                    .withTitleRes(StringIds.profileDialogTitle)
                    .setMessageRes(StringIds.profileDialogMessage)
                    .showForResultSet(getActivity(), PICKER_FIRST_REQUEST_CODE, DialogResult.NONE);
        } else if (view == valueView) {
            // The wheel column comes from the model, and its selected value is given back to the
            // model through isBitSet.
            final PickerColumn column = header.buildPagerAdapter();

            showWheelViewOn(PICKER_SECOND_REQUEST_CODE, column, StringIds.profileValueTitle);
        } else if (view == dateView) {
            final DateTimePicker picker = new DateTimePicker();
            final Date date = header.getTripDate();

            // The picker shows time only, with setMinutes(5) and UTC on. It starts at the model's
            // trip date, and its result comes back under code 4.
            picker.setShowDate(false).setShowTime(true).setMinutes(5).setDate(date).setUseUtc(true).getStyle().setResId(StringIds.profileTimeTitle);
            CsWheelViewActivity2.start(getActivity(), PICKER_THIRD_REQUEST_CODE, picker);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final TripSummaryBase createDevice(DeviceView device) {
        // Any device view that is not a TripSummaryBase, including null, gives a null model. Every
        // handler checks for that.
        return Casts.castOrNull(device, TripSummaryBase.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPreBind(PluginScreen state, ScreenArgs<ManagedRequest> args) {
        super.onPreBind(state, args);

        // The layout is set before the checked lookups so that they find the views it inflates.
        setContentLayout(LayoutIds.screenProfiles);

        final TextView titleView = (TextView) findViewInActivityChecked(ViewIds.profilesTitle);
        actionsContainer = findViewInActivityChecked(ViewIds.profileActions);
        profilesView = (UiScProfilesOvView) findViewInActivityChecked(ViewIds.profilesOverview);
        editButton = findViewInActivityChecked(ViewIds.editProfileButton);
        dialogButton = (TextView) findViewInActivityChecked(ViewIds.profileDialogButton);
        valueView = (TextView) findViewInActivityChecked(ViewIds.profileValueButton);
        dateView = (TextView) findViewInActivityChecked(ViewIds.profileTimeButton);

        ViewUtil.setTextSafe(titleView, args.connection.getTitleFor(this));
        // One click listener serves all four buttons, and onClick tells them apart by reference.
        // The overview reports changes through onProfileChanged.
        ViewUtil.setClickListeners(this, editButton, dialogButton, valueView, dateView);
        // ... register to listen for changes
        profilesView.setOnProfileChangedListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final void applyDevice(TripSummaryBase model, boolean deviceReady) {
        final Context context = getContext();
        // The overview gets state only from StateProvider models, and it is hidden for all other
        // models.
        final boolean profileVisible = model instanceof StateProvider;
        // got data source?
        if (profileVisible) {
            profilesView.setProfileData(deviceReady, ((StateProvider) model).getState());
        }
        // setup buttons
        ViewUtil.setEnabled(deviceReady, valueView, dateView);
        // update further screen appearance
        ViewUtil.setVisible(profilesView, profileVisible);
        ViewUtil.setVisible(editButton, model instanceof SelfLearningHolder);
        // The actions container stays visible if the model is either a StateProvider or a
        // SelfLearningHolder.
        ViewUtil.setVisible(actionsContainer, profileVisible || model instanceof SelfLearningHolder);
        final boolean dialogMode = model.hasAnyEnabled();
        // The dialog button is disabled while the device is not ready or any entry is already
        // enabled. Its text switches between the active and inactive strings based on
        // hasAnyEnabled.
        ViewUtil.setEnabled(deviceReady && !dialogMode, dialogButton);
        ViewUtil.setTextResource(dialogButton, dialogMode ? StringIds.profileActive : StringIds.profileInactive);
        // The texts are filled in even while the value and time buttons are disabled.
        ViewUtil.setTextSafe(valueView, model.formatTitle(context));
        ViewUtil.setTextSafe(dateView, model.getDateText(context));
    }
}
