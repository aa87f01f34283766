/*
 * Queries device capabilities and drives the android.hardware.Camera API: system features through
 * the PackageManager, supported ABIs, focus and flash modes, display orientation and
 * keep-screen-on. The focus and flash setters follow one pattern. A feature check and a permission
 * check gate the call, pickSupportedValue picks the first preferred mode the camera lists, and the
 * Camera.Parameters object is changed only when that mode differs from the current one. The
 * setters only edit parameters; setTorchOnCamera is the method here that writes them back to a
 * camera. Outcomes are reported through Assertions when enabled.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import app.util2.ArrayUtils;
import app.util2.StringUtils;
import de.zentedor.tools.ui.ViewUtil;

import java.util.Collection;
import java.util.List;

public final class CameraFeatures
{
	/**
	 * Returns the first entry of aParamValues, in the caller's order of preference, that
	 * aSupportedParams contains, or null when none matches or either argument is null. For
	 * example, supported [auto, fixed] with preferences (auto, macro) yields auto.
	 */
	private static final String pickSupportedValue(final Collection<String> aSupportedParams, final String... aParamValues)
	{
		if (Assertions.ENABLED)
		{
			Assertions.expectEqual(CameraFeatures.class, "Supported values: " + aSupportedParams);
		}
		String myParamValue = null;
		if ((aSupportedParams != null) && (aParamValues != null))
		{
			for (String aParamValue : aParamValues)
			{
				if (aSupportedParams.contains(aParamValue))
				{
					myParamValue = aParamValue;
					break;
				}
			}
		}
		if (Assertions.ENABLED)
		{
			Assertions.expectEqual(CameraFeatures.class, "Settable value: " + myParamValue);
		}
		return myParamValue;
	}

    public static final String[] getSupportedAbis()
    {
        String[] mySupportedAbis = null;
		// Before API 21 only the single CPU_ABI is available; from API 21 on, SUPPORTED_ABIS lists
		// them all.
		if (Build.VERSION.SDK_INT < 21)
        {
			final String mySingleAbi = Build.CPU_ABI;
			if (Assertions.ENABLED)
			{
				Assertions.expectSame(CameraFeatures.class, "abi: " + mySingleAbi);
			}
			if (!StringUtils.isEmpty(mySingleAbi))
			{
				mySupportedAbis = new String[] { mySingleAbi };
			}
        }
        else
        {
			mySupportedAbis = Build.SUPPORTED_ABIS;

			// An empty array becomes null, so callers only need to test for null.
			if ((mySupportedAbis == null) || (mySupportedAbis.length == 0))
			{
				mySupportedAbis = null;
				if (Assertions.ENABLED)
				{
					Assertions.expectSame(CameraFeatures.class, "Supported ABIs: none");
				}
			}
			else
			{
				if (Assertions.ENABLED)
				{
					Assertions.expectSame(CameraFeatures.class, "Supported ABIs: " + mySupportedAbis.length);

					for (int i = 0; i < mySupportedAbis.length; i++)
					{
						Assertions.expectSame(CameraFeatures.class, "Supported ABI (" + i + "): " + mySupportedAbis[i]);
					}
				}
			}
        }
        return mySupportedAbis;
    }

	public static final long[] vibratePattern = { 0, 200, 200, 750 };

	public static final boolean hasBluetooth(final Context aCaller)
	{
		return hasSystemFeature(aCaller, PackageManager.FEATURE_BLUETOOTH);
	}
	
	public static final boolean hasBluetoothLe(final Context aCaller)
	{
		// FEATURE_BLUETOOTH_LE exists only from API 18, so older devices report false without a
		// lookup.
		if (Build.VERSION.SDK_INT >= 18)
		{
			return hasSystemFeature(aCaller, PackageManager.FEATURE_BLUETOOTH_LE);
		}
		else
		{
			return false;
		}
	}

	public static final boolean hasCamera(final Context aCaller)
	{
		return hasSystemFeature(aCaller, PackageManager.FEATURE_CAMERA);
	}
	
	public static final boolean hasCameraAutofocus(final Context aCaller)
	{
		return hasSystemFeature(aCaller, PackageManager.FEATURE_CAMERA_AUTOFOCUS);
	}
	
	public static final boolean hasCameraFlash(final Context aCaller)
	{
		return hasSystemFeature(aCaller, PackageManager.FEATURE_CAMERA_FLASH);
	}

	public static final boolean hasLocation(final Context aCaller)
	{
		return hasSystemFeature(aCaller, PackageManager.FEATURE_LOCATION);
	}

	/**
	 * A null feature name gives false. Otherwise the answer comes from the PackageManager that
	 * ContextUtils supplies for the caller.
	 */
	private static final boolean hasSystemFeature(final Context aCaller, final String aSystemFeatureName)
	{
		if (aSystemFeatureName != null)
		{
			final PackageManager myPackageManager = ContextUtils.getPackageManager(aCaller);
			final boolean myResult;
			if (myPackageManager != null)
			{
				myResult = myPackageManager.hasSystemFeature(aSystemFeatureName);
			}
			else
			{
				// Without a PackageManager the result is whatever ContextUtils.isContextAvailable
				// returns for the caller, not a feature lookup.
				myResult = ContextUtils.isContextAvailable(aCaller);
			}
			if (Assertions.ENABLED)
			{
				final String myCheck = "SystemFeature " + aSystemFeatureName + " " + (myResult ? "is" : "is not") + " available";
				if (myResult)
				{
					Assertions.expectEqual(CameraFeatures.class, myCheck);
				}
				else
				{
					Assertions.expectNotSame(CameraFeatures.class, myCheck);
				}
			}
			return myResult;
		}
		else
		{
			return false;
		}
	}

	public static final boolean hasWifi(final Context aCaller)
	{
		return hasSystemFeature(aCaller, PackageManager.FEATURE_WIFI);
	}
	
	public static final boolean isQnx()
	{
		return StringUtils.equalsIgnoreCase(System.getProperty("os.name"), "qnx");
	}
	
	/**
	 * Reports off when the parameters cannot be read or the focus mode is fixed. A missing caller
	 * or camera, or a false PermissionUtils.hasCamera, gives false.
	 */
	public static final boolean isAutofocusOff(final Context aCaller, final Camera aCamera)
	{
		final boolean myIsOff;
		if ((aCaller != null) && (aCamera != null) && PermissionUtils.hasCamera(aCaller))
		{
			final Camera.Parameters myCameraParameters = getCameraParameters(aCamera);
			myIsOff = ((myCameraParameters == null) || StringUtils.equalsNullSafe(myCameraParameters.getFocusMode(), "fixed"));
		}
		else
		{
			myIsOff = false;
		}
		if (Assertions.ENABLED)
		{
			Assertions.expectEqual(CameraFeatures.class, "CameraAutofocus is " + (myIsOff ? "off" : "on"));
		}
		return myIsOff;
	}
	
	/**
	 * Unreadable parameters count as on here, unlike in isAutofocusOff: the result is true only
	 * when parameters are read and the flash mode is FLASH_MODE_OFF. The permission check is
	 * PermissionUtils.hasCameraAccess.
	 */
	public static final boolean isTorchOff(final Context aCaller, final Camera aCamera)
	{
		final boolean myIsOff;
		if ((aCaller != null) && (aCamera != null) && PermissionUtils.hasCameraAccess(aCaller))
		{
			final Camera.Parameters myCameraParameters = getCameraParameters(aCamera);
			myIsOff = (myCameraParameters != null) && StringUtils.equalsNullSafe(myCameraParameters.getFlashMode(), Camera.Parameters.FLASH_MODE_OFF);
		}
		else
		{
			myIsOff = false;
		}
		if (Assertions.ENABLED)
		{
			Assertions.expectEqual(CameraFeatures.class, "Torch is " + (myIsOff ? "off" : "on"));
		}
		return myIsOff;
	}

	/**
	 * A compensatory outcome is logged as already set and reported like a success rather than a
	 * failure.
	 */
	private static final void logSettingResult(final String aCallerMethod, final boolean aNewState, final boolean aResult, final boolean aCompensatory)
	{
		if (Assertions.ENABLED)
		{
			final String myCheck = aCallerMethod + " " + (aNewState ? "on" : "off") + " " + (aResult ? "succeeded" : (aCompensatory ? "already setted" : "failed"));
			if (aResult || aCompensatory)
			{
				Assertions.expectEqual(CameraFeatures.class, myCheck);
			}
			else
			{
				Assertions.expectNotSame(CameraFeatures.class, myCheck);
			}
		}
	}

	/**
	 * Edits only aParams; they take effect only once the caller passes them to
	 * Camera.setParameters. Returns true only when the focus mode actually changes.
	 */
	public static final boolean setCameraAutofocus(final Context aCaller, final Camera.Parameters aParams, final boolean aOn)
	{
		final boolean mySettable = hasCameraAutofocus(aCaller);
		boolean myResult = false;
		boolean myCompensatory = false;
		if (mySettable && PermissionUtils.hasCamera(aCaller) && (aParams != null))
		{
			final String oldFocusMode = aParams.getFocusMode();
			final List<String> modes = aParams.getSupportedFocusModes();
			final String newFocusMode;
			if (aOn)
			{
				// Auto is preferred, and macro is used when the camera does not list auto.
				newFocusMode = pickSupportedValue(modes, Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_MACRO);
			}
			else
			{
				newFocusMode = pickSupportedValue(modes, Camera.Parameters.FOCUS_MODE_FIXED);
			}
			// If no listed mode is supported, newFocusMode is null and the mode is left as it is.
			if ((newFocusMode != null) && !StringUtils.equalsNullSafe(oldFocusMode, newFocusMode))
			{
				aParams.setFocusMode(newFocusMode);
				myResult = true;
			}
			else
			{
				// Also reached when no preferred mode is supported, so the result is false and the
				// outcome is logged as already set.
				myCompensatory = true;
			}
		}
		if (Assertions.ENABLED)
		{
			logSettingResult("setCameraAutofocus", aOn, myResult, myCompensatory);
		}
		return myResult;
	}

	public static final boolean setCameraOrientation(final Camera aCamera, final int aDegrees)
	{
		final boolean myResult;
		// Only the four right angles are accepted; 45 or 360, for example, return false without
		// touching the camera.
		if ((aCamera != null) && (ArrayUtils.indexOfInt(new int[] { 0, 90, 180, 270 }, aDegrees) >= 0))
		{
			aCamera.setDisplayOrientation(aDegrees);
			myResult = true;
		}
		else
		{
			myResult = false;
		}
		if (Assertions.ENABLED)
		{
			final String myCheck = "setCameraOrientation to " + aDegrees + " " + (myResult ? "succeeded" : "failed");
			if (myResult)
			{
				Assertions.expectEqual(CameraFeatures.class, myCheck);
			}
			else
			{
				Assertions.expectNotSame(CameraFeatures.class, myCheck);
			}
		}
		return myResult;
	}

	public static final boolean setDisplayRotation(final Activity aActivity, final Camera aCamera)
	{
		boolean myResult = false;
		if (aActivity != null)
		{
			int degrees = 0;
			// Maps the display rotation to degrees; ROTATION_0 and any unmatched value stay at 0.
			switch (ViewUtil.getRotation(aActivity))
			{
				case Surface.ROTATION_90:
					degrees = 90;
					break;
				case Surface.ROTATION_180:
					degrees = 180;
					break;
				case Surface.ROTATION_270:
					degrees = 270;
					break;
			}

			int mySetting;
			final Camera.CameraInfo info = new Camera.CameraInfo();
			// Always reads the info of camera id 0, whichever camera aCamera is.
			Camera.getCameraInfo(0, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				if (Assertions.ENABLED)
				{
					Assertions.expectEqual(CameraFeatures.class, "Front-Camera");
				}
				// The front camera path adds the angles and negates the sum: sensor orientation
				// 270 with display rotation 90 gives (360 - 0) % 360 = 0.
				mySetting = (360 - ((info.orientation + degrees) % 360)) % 360;
			}
			else
			{
				if (Assertions.ENABLED)
				{
					Assertions.expectEqual(CameraFeatures.class, "Back-Camera");
				}
				// The back camera path subtracts the display angle, and adding 360 keeps the
				// result non-negative: orientation 90 with display 270 gives (90 - 270 + 360) %
				// 360 = 180.
				mySetting = (info.orientation - degrees + 360) % 360;
			}
			if (Assertions.ENABLED)
			{
				Assertions.expectEqual(CameraFeatures.class, "Cam-Orientation: " + mySetting);
			}
			// A null camera makes this return false, after the camera info has already been read.
			myResult = setCameraOrientation(aCamera, mySetting);
		}
		return myResult;
	}

	public static final boolean setKeepScreenOn(final Activity aActivity, final boolean aOn)
	{
		// aActivity is dereferenced at once, so callers must pass a non-null activity.
		final Window myWindow = aActivity.getWindow();
		if (myWindow != null)
		{
			if (Assertions.ENABLED)
			{
				Assertions.expectSame(CameraFeatures.class, "setKeepScreenOn: " + aOn);
			}
			if (aOn)
			{
				myWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else
			{
				myWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Torch mode is preferred over flash on. Like setCameraAutofocus, this only edits aParams and
	 * returns true only when the mode changes.
	 */
	public static final boolean setTorchParameters(final Context aCaller, final Camera.Parameters aParams, final boolean aOn)
	{
		final boolean mySettable = hasCameraFlash(aCaller);
		boolean myResult = false;
		boolean myCompensatory = false;
		if (mySettable && PermissionUtils.hasCameraAccess(aCaller) && (aParams != null))
		{
			final String oldFlashMode = aParams.getFlashMode();
			final String newFlashMode;
			final List<String> modes = aParams.getSupportedFlashModes();
			if (aOn)
			{
				newFlashMode = pickSupportedValue(modes, Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON);
			}
			else
			{
				newFlashMode = pickSupportedValue(modes, Camera.Parameters.FLASH_MODE_OFF);
			}
            if (!StringUtils.equalsNullSafe(oldFlashMode, newFlashMode))
			{
				aParams.setFlashMode(newFlashMode);
				myResult = true;
			}
			else
			{
				myCompensatory = true;
			}
		}
		if (Assertions.ENABLED)
		{
			logSettingResult("setTorch", aOn, myResult, myCompensatory);
		}
		return myResult;
	}

	/**
	 * Writes the parameters back and restarts the preview only when setTorchParameters reports a
	 * change. Parameters that cannot be read arrive as null, and the result is then false.
	 */
	public static final boolean setTorchOnCamera(final Context aCaller, final Camera aCamera, final boolean aOn)
	{
		final boolean myResult;
		if (aCamera != null)
		{
			final Camera.Parameters p    = getCameraParameters(aCamera);
			final boolean           flag = setTorchParameters(aCaller, p, aOn);

			if (flag)
			{
				aCamera.setParameters(p);
				aCamera.startPreview();
			}
			myResult = flag;
		}
		else
		{
			myResult = false;
		}
		return myResult;
	}

	/**
	 * Camera.getParameters throws a RuntimeException when it fails, for example on a released
	 * camera. That exception is reported and turned into null, which each caller in this class
	 * checks.
	 */
	public static final Camera.Parameters getCameraParameters(final Camera aCamera)
	{
		try
		{
			return aCamera.getParameters();
		}
		catch (RuntimeException myException)
		{
			Assertions.expectFlag(CameraFeatures.class, myException, true);
			return null;
		}
	}
}
