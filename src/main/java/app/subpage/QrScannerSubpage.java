/*
 * Runs the camera QR scanner page and offers static helpers that open it in different ways. Each
 * helper packs three booleans into one mode int (bits 1, 2 and 4) under RESULT_KEY, and onCreate2
 * reads it back into torchMode. Those bits decide the start-up torch state, whether decoding is
 * hooked up, whether auto-start is skipped and what the manual button does. openScannerWithFlag
 * and openScannerOptions wrap the intent in a camera-permission request, while openScannerCode
 * starts the page directly; scan text is read from a result intent with getScanResult.
 */
package app.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.ads.ActionHandler;
import app.connect.subpage.ConnectSubpageItem;
import app.dialog.MessageDialogActivity;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.settings2.AppSettings;
import app.ui.ExtendedIntent;
import app.ui.ValidationException;
import app.util.BitFlags;
import app.util.CameraFeatures;
import app.util.IntentBuilder;
import app.util.PluginScreen;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.CameraPreview;
import de.zentedor.tools.ui.IntentPermissionActivity;
import de.zentedor.tools.ui.PermissionSettingsActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.zxing.ui.CsZxingCameraView;

public final class QrScannerSubpage
	extends UiReflectedSubpageActivityItem
	implements View.OnClickListener, UiInfoableButtonView.InfoClickListener, CameraPreview.TorchListener
{

	/** Key of the mode flags in the start parameters */
	private static final int RESULT_KEY = ViewIds.key_primary;

	/**
	 * Routine for extracting the result
	 *
	 * @param intent
	 *            The resulting intent
	 * @return The scanned text
	 */
	public static final String getScanResult(
		ExtendedIntent intent
	) {
		return CsZxingCameraView.getQrText(intent);
	}

	/**
	 * Open a camera view for scanning
	 *
	 * @param activity
	 *            The current activity
	 */
	public static final void openScanner(
			Context activity
	) {
		// Same as openScannerWithFlag with false, which gives mode 1: the torch bit only.
		openScannerWithFlag(activity, false);
	}

	/**
	 * Open the scanner
	 *
	 * @param activity
	 *            The current activity context
	 */
	public static final void openScannerWithFlag(
		Context activity,
		boolean falseIfResume
	) {
		// The torch argument is fixed to true here and the flag fills the scanner bit, so the mode
		// is 1 for false and 3 for true; unlike launch in openScannerOptions, show is given no
		// result key.
		IntentPermissionActivity.IntentOptions handler =
			createDecodeRequest(
				activity,
				true,
				falseIfResume,
				false
			);

		handler
			.show(
				activity
			);
	}

	/**
	 * Open the scanner for a result
	 *
	 * @param activity
	 *            The current activity
	 * @param resultKey
	 *            The result key
	 */
	public static final void openScannerSimple(Activity activity, int resultKey) {
		// All flags are false, so the mode is 0.
		openScannerOptions(activity, resultKey, false, false, false);
	}

	public static final void openScannerOptions(
		Activity activity,
		int resultKey,
		boolean startWithTorch,
		boolean startWithScanner,
		boolean accountReload
	) {
		IntentPermissionActivity.IntentOptions handler =
			createDecodeRequest(
				activity,
				startWithTorch,
				startWithScanner,
				accountReload
			);

		handler
			.launch(
				activity,
				resultKey
			);
	}

	public static final void openScannerCode(
		Activity activity,
		int resultKey
	) {
		// Skips the permission wrapper and starts the page directly with mode 0; onCreate2 still
		// calls requireAllAccess for the camera permissions.
		BaseActivity
			.startForResultWith(
				activity,
				resultKey,
				buildScannerParams(
					activity,
					false,
					false,
					false
				)
			);
	}

	/**
	 * Open the camera permission settings for a result
	 *
	 * @param activity
	 *            The current activity
	 */
	public static final void openScannerDialog(
		Activity activity,
		int resultKey
	) {
		createDialogHandler().launch(activity, resultKey);
	}

	private final boolean isTorchOn() {
		// Tests bit 1 of the mode flags, the start-with-torch bit, not the live torch state; the
		// torch button reads preview.isTorchOn for that.
		return
			BitFlags
				.allBitsSet(
					torchMode,
					1
				);
	}

	/**
	 * Holds all three mode bits from the start intent, not just the torch bit; it is 0 when none
	 * were given.
	 */
	private int torchMode = 0;

	private CsZxingCameraView cameraView;

	private UiInfoableButtonView torchButton;
	private UiInfoableButtonView manualButton;

	private final void updateTorchLabel(
		boolean torch
		) {
		torchButton
			.setText(
				torch ?
					StringIds.label_torch_on_state :
					StringIds.label_torch_off_state
			);
	}

	private static final PermissionSettingsActivity.SettingsOptions
		createDialogHandler() {
		// Builds settings options for the camera permissions; the cast restores the subtype that
		// addPermissionArray's return type drops.
		return
			(PermissionSettingsActivity.SettingsOptions)
			new PermissionSettingsActivity.SettingsOptions()
				.addPermissionArray(CameraPreview.CAMERA_PERMISSIONS);
	}

	private static final IntentPermissionActivity.IntentOptions createDecodeRequest(
		Context activity,
		boolean startWithTorch,
		boolean startWithScanner,
		boolean accountReload
	) {
		// Attaches the camera permissions and the scanner intent to one options object; the inner
		// cast is needed for the same reason as in createDialogHandler.
		return
			((IntentPermissionActivity.IntentOptions)
			new IntentPermissionActivity.IntentOptions()
				.addPermissionArray(CameraPreview.CAMERA_PERMISSIONS))
				.setFragment(
					buildScannerParams(
						activity,
						startWithTorch,
						startWithScanner,
						accountReload
					)
				);
	}

	private static final IntentBuilder
		buildScannerParams(
			Context activity,
			boolean startWithTorch,
			boolean startWithScanner,
			boolean accountReload
		) {
		// Mode flags: 1 = startWithTorch, 2 = startWithScanner, 4 = accountReload
		int mode = startWithTorch ? 1 : 0;

		IntentBuilder ib =
			UiReflectedSubpageActivityItem
				.createSubpageIntent(
					activity,
					QrScannerSubpage.class
				);

		if(startWithScanner) {
			mode |= 2;
		}

		if(accountReload) {
			mode |= 4;
		}

		// For example, torch true, scanner true and reload false give 1|2 = 3, which is stored
		// here.
		ib.putIntById(RESULT_KEY, mode);

		return ib;
	}

	@Override
	protected final void onCreate2(PluginScreen savedInstanceState) {
		super.onCreate2(savedInstanceState);

		// Missing flags default to 0: no torch at start, the manual button opens the connect page,
		// and auto-start is allowed.
		torchMode =
			getLifecycleHost()
				.getIntByIdOr(
					RESULT_KEY,
					0
				);

		Context context = getContext();

		// Camera access is checked before any views are set up.
		ValidationException
			.requireAllAccess(
				context,
				CameraPreview.CAMERA_PERMISSIONS
			);

		setContentLayout(LayoutIds.subpage_qr_scanner);

		cameraView = findViewInActivity(ViewIds.camera_view);
		torchButton = findViewInActivity(ViewIds.btn_torch);
		manualButton = findViewInActivity(ViewIds.btn_manual);

		if(!CameraFeatures.hasCameraFlash(context)) {
			ViewUtils.setVisible(torchButton, false);
		}

		if(!AppSettings.exists(this)) {
			ViewUtils.setVisible(manualButton, false);
		}

		ViewUtils
			.setClickListeners(this, manualButton, torchButton);

		UiInfoableButtonView
			.setInfoListener(this, manualButton);

		// Auto-start is skipped when the page is being restored or when the account-reload bit 4
		// is set, e.g. for mode 7 from the QR-code page.
		if(savedInstanceState != null || BitFlags.allBitsSet(torchMode, 4)) {
			cameraView.skipAutoStart();
		}

		cameraView.setOnTorchChangedListener(this);
		cameraView.startPreviewWithConfig(
			getActivity(),
			isTorchOn(),
			0,
			false,
			false
		);

		ActionHandler contextHandler = ActionHandler.getInstance();

		// Decode results go to the action handler only when the torch bit is clear; the intent
		// listener is set in every case.
		if(!isTorchOn()) {
			cameraView.setDecodeListener(contextHandler);
		}

		cameraView.setIntentListener(contextHandler);
	}

	@Override
	public final void onTorchChanged(
		CameraPreview preview,
		boolean torch
	) {
		// Only torch changes from this page's own camera update the button label.
		if(preview == cameraView) {
			updateTorchLabel(torch);
		}
	}

	@Override
	public final void onInfoClick(
		View view
	) {
		if(view == manualButton) {
			MessageDialogActivity
				.showWithMessageResource(
					getContext(),
					StringIds.info_manual_entry,
					true
				);
		}
	}

	@Override
	protected final boolean isSubpageEnabled() {
		return false;
	}

	@Override
	public final void onClick(
		View view
	) {
		if(view != null) {
			if(view == manualButton) {
				// With the scanner bit 2 set, the manual button just closes the page and returns
				// to the caller; otherwise it opens the connect subpage.
				if(
					BitFlags
						.allBitsSet(
							torchMode,
							2
						)) {
					finishActivity();
				} else {
					ConnectSubpageItem.openSubpageFor(this);
				}
			} else if(view == torchButton) {
				CameraPreview preview = cameraView;
				// Toggles based on the preview's live torch state.
				preview.setTorch(!preview.isTorchOn());
			}
		}
	}

}
