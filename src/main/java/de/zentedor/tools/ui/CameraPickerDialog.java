/*
 * Takes one photo with the device camera and returns its URI to the caller. On the first creation
 * it checks for camera hardware, then either starts the capture intent directly or first sends the
 * user through the permission settings screen if the camera or photo-directory permissions are
 * missing. handleActivityResult continues from the settings result into the capture. A successful
 * capture becomes a result intent holding the URI, which callers read with getResultUri; every
 * other outcome finishes with code 0. firstRun2 is saved so that a recreated screen does not start
 * the flow again.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.ui.ActivityLauncher;
import app.ui.ExtendedIntent;
import app.util.BundleState;
import app.util.CameraFeatures;
import app.util.IntentBuilder;
import app.util.ParcelUtils;
import app.util.PermissionUtils;
import app.util.PluginScreen;
import app.util2.IntentUtils;

public final class CameraPickerDialog extends BaseActivity2 {
    private static final String logTag = CsBaseActivity.tagOf(CameraPickerDialog.class);

    /**
     * Keys reuse the log tag with different final characters, keeping the args, the result URI and
     * the saved flag apart.
     */
    private static final String argsKey = logTag + 'b';
    private static final String resultKey = logTag + 'r';

    private static final String stateKey = logTag + 's';

    /**
     * Carries a single flag, written and read as one boolean and later passed to
     * IntentUtils.cameraUri.
     */
    public static final class CameraPickerArgs extends ActivityLauncher.LauncherBase implements Parcelable {
        private final boolean enabled;

        public CameraPickerArgs(boolean enabled) {
            super();
            this.enabled = enabled;
        }

        @Override
        public final IntentBuilder create(Context context) {
            final IntentBuilder result = BaseActivity2.buildTransparentActivity(context, CameraPickerDialog.class);
            result.putParcelable(argsKey, this);
            return result;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            ParcelUtils.writeBoolean(dest, enabled);
        }

        public static final Creator<CameraPickerArgs> CREATOR = new Creator<CameraPickerArgs>() {
            @Override
            public CameraPickerArgs createFromParcel(Parcel parcel) {
                return new CameraPickerArgs(ParcelUtils.readBoolean(parcel));
            }

            @Override
            public CameraPickerArgs[] newArray(int size) {
                return new CameraPickerArgs[size];
            }
        };
    }

    private CameraPickerArgs args;
    /**
     * True until the flow has started once. It is saved in onSaveState and read again in
     * onCreate2, so recreation does not repeat the checks or launches.
     */
    private boolean firstRun2 = true;

    /**
     * Starts capture with request code 2, the case handleActivityResult treats as the camera's
     * answer. If the intent cannot be started, the screen finishes as canceled.
     */
    private final void launchCamera() {
        final CsReflectedActivity activity = getActivity();
        if (!IntentUtils.startActivityForResultSafely(activity, IntentUtils.captureImageIntent(activity), 2)) {
            finishCanceled();
        }
    }

    /**
     * Code 0 is the value of Activity.RESULT_CANCELED, so getResultUri yields null for it; a dead
     * activity just finishes.
     */
    private final void finishCanceled() {
        if (isActivityAlive()) {
            finishWithCode(0);
        } else {
            finishActivity();
        }
    }

    /**
     * Only RESULT_OK together with a non-null intent yields the URI stored under resultKey; any
     * other code, or a null intent, gives null.
     */
    public static final Uri getResultUri(int resultCode, ExtendedIntent result) {
        return ((resultCode == Activity.RESULT_OK) && (result != null)) ? (Uri) result.getParcelable(resultKey) : null;
    }

    @Override
    protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        switch (requestCode) {
            // Request 1 is the permission settings screen: RESULT_OK moves on to the camera, and
            // anything else cancels.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    launchCamera();
                } else {
                    finishCanceled();
                }
                return true;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera writes to the output location the capture intent set, so the
                    // URI comes from cameraUri and a null data intent is not a cancellation.
                    final Uri uri = IntentUtils.cameraUri(getContext(), args.enabled);
                    if (uri != null) {
                        if (isActivityAlive()) {
                            final ExtendedIntent result = ExtendedIntent.createEmpty();
                            result.putParcelable(resultKey, uri);
                            // -1 is Activity.RESULT_OK, the code getResultUri requires.
                            finishWithResult(-1, result);
                        } else {
                            finishActivity();
                        }
                        return true;
                    }
                }
                // Reached when the capture was not successful or no URI is available.
                finishCanceled();
                return true;
            default:
                break;
        }
        return super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void onCreate2(PluginScreen savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // Args are read on every creation, including recreations, because handleActivityResult
        // needs args.enabled.
        args = getLifecycleHost().getRequiredParcelable(argsKey);
        if (savedInstanceState != null) {
            firstRun2 = savedInstanceState.getBoolean(stateKey, firstRun2);
        }
        // firstRun2 is cleared before any launch, so a save that follows records the flow as
        // started.
        if (firstRun2) {
            firstRun2 = false;
            if (!CameraFeatures.hasCamera(getContext())) {
                ViewUtil.showToast(getActivity(), "Camera not available", 1);
                finishCanceled();
            } else {
                final PermissionUtils.Permission cameraPermission = PermissionUtils.Permission.permissionCamera;
                // A null array means no directory permission is required, so only the camera
                // permission is checked.
                final PermissionUtils.Permission[] dirPermissions = IntentUtils.photoDirectory.getPermissions(false);
                if (PermissionUtils.checkGranted(getContext(), cameraPermission, false) &&
                    ((dirPermissions == null) || PermissionUtils.allGrantedArray(getContext(), dirPermissions, false))
                ) {
                    launchCamera();
                } else {
                    // The settings screen is asked for the camera permission plus any directory
                    // permissions, and it reports back with request code 1.
                    final PermissionSettingsActivity.SettingsOptions permissionOptions = new PermissionSettingsActivity.SettingsOptions().addPermission(cameraPermission);
                    if (dirPermissions != null) {
                        permissionOptions.addPermissionArray(dirPermissions);
                    }
                    permissionOptions.launch(getActivity(), 1);
                }
            }
        }
    }

    @Override
    protected final void onSaveState(BundleState outState) {
        super.onSaveState(outState);
        outState.putBoolean(stateKey, firstRun2);
    }
}
