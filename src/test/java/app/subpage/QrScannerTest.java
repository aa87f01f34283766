/*
 * Robolectric tests open the scanner as a user would: camera features are declared, the main
 * page's button leads to the permission screen, the grant is delivered by hand, and the scanner is
 * built from the intent that follows. frame draws a QR code into an NV21 buffer of the preview
 * size. These frames go through the shadow camera's preview callback until the scanner finishes.
 */
package app.subpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import app.ads.ActionHandler;
import app.history.HistoryStore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import de.zentedor.syr.connect.R;
import de.zentedor.tools.zxing.ui.CsZxingCameraView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import standin.Screens;

/** J11: the scanner opened from the main page reads a code from a camera frame, runs its action and keeps it in the history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class QrScannerTest {

  /** An NV21 preview frame of the camera's preview size showing the text as a QR code (or nothing). */
  static byte[] frame(Camera camera, String text) throws Exception {
    final Camera.Size size = camera.getParameters().getPreviewSize();
    // NV21 holds a full-size luma plane followed by chroma at a quarter of the pixels, which comes
    // to one and a half bytes per pixel. A 640×480 preview needs 307200 + 153600 = 460800 bytes.
    final byte[] frame = new byte[size.width * size.height * 3 / 2];
    // Luma 255 makes the whole picture white.
    Arrays.fill(frame, (byte) 255);
    // Chroma 128 means no colour, so only the luma plane carries the code.
    Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
    if (text != null) {
      // The code is requested at half the preview height per side. ZXing may return a larger
      // matrix when the code needs more room, so the placement below uses the matrix's own size.
      final BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
      // The code is centred: for 640×480 with a 240-pixel matrix, left is (640 − 240) / 2 = 200
      // and top is (480 − 240) / 2 = 120.
      final int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
      for (int y = 0; y < code.getHeight(); y++)
        for (int x = 0; x < code.getWidth(); x++)
          if (code.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
    }
    return frame;
  }

  /**
   * Depth-first search for the first TextureView under the view; returns null when there is none.
   */
  static TextureView preview(View view) {
    if (view instanceof TextureView) return (TextureView) view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      final TextureView found = preview(((ViewGroup) view).getChildAt(i));
      if (found != null) return found;
    }
    return null;
  }

  /** Opens the scanner from the main page; a saved state stands for a recreation (e.g. the phone turned). */
  static Activity openScanner(Bundle savedState) throws Exception {
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    // Registering camera 0 gives the scanner a camera to open.
    ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    final Activity main = Screens.start(RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    Screens.tap(main.findViewById(R.id.mainpage_button1_info));

    // The camera permission is asked before the scanner opens.
    final Activity permission = Screens.next(main);
    assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(shadowOf(permission).getLastRequestedPermission().requestedPermissions));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    // The grant is set on the application first, then the result callback is called directly.
    permission.onRequestPermissionsResult(shadowOf(permission).getLastRequestedPermission().requestCode,
        new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
    final Intent open = Screens.nextIntent(permission);
    // The queued start is dropped from the permission screen once its intent has been read.
    shadowOf(permission).clearNextStartedActivities();
    final ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open);
    // setup with a Bundle passes it to the create and restore steps, so the scanner takes its
    // recreation path.
    final Activity scanner = (savedState == null ? controller.setup() : controller.setup(savedState)).visible().windowFocusChanged(true).get();
    final TextureView surface = preview(scanner.findViewById(R.id.camera_view));
    // The preview surface is reported as available by hand, with a null texture and the view's
    // size; Robolectric does not do this by itself.
    surface.getSurfaceTextureListener().onSurfaceTextureAvailable(null, surface.getWidth(), surface.getHeight());
    return scanner;
  }

  @Test
  public void scannedLinkOpensInTheBrowserAndStaysInTheHistory() throws Exception {
    final Activity scanner = openScanner(null);
    final CsZxingCameraView cameraView = scanner.findViewById(R.id.camera_view);
    // The camera is read from the manager's private field to reach its shadow and parameters.
    final Camera camera = ReflectionHelpers.getField(cameraView.getCameraManager(), "camera");

    // The torch button turns the camera's torch on.
    shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
    Screens.tapText(scanner, scanner.getString(R.string.label_torch_off_state));
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

    // A frame without a code gives no result; the scanner asks for the next frame.
    shadowOf(camera).invokePreviewCallback(frame(camera, null));
    // Ten rounds of a 20 ms pause and a looper idle give any decoding time to post a result.
    for (int i = 0; i < 10; i++) { Thread.sleep(20); Screens.idle(); }
    assertFalse(scanner.isFinishing());
    assertNull(shadowOf(scanner).peekNextStartedActivity());

    final String link = "https://www.example.org/water?id=7";
    // Frames are fed until the scanner finishes, at most 200 rounds of about 20 ms each (roughly
    // four seconds), before the asserts below fail.
    for (int i = 0; i < 200 && !scanner.isFinishing(); i++) {
      shadowOf(camera).invokePreviewCallback(frame(camera, link));
      Thread.sleep(20);
      Screens.idle();
    }
    final Intent browser = shadowOf(scanner).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals(link, browser.getDataString());
    // The history, newest first, must hold the link as its latest entry.
    assertEquals(link, HistoryStore.getInstance(scanner, ActionHandler.getInstance()).list(HistoryStore.SortOrder.otDescending).get(0).getFileName());
  }

  /** Recreated, the scanner opens the camera with autofocus off; a camera without a fixed focus mode still reads codes. */
  @Test
  public void recreatedScannerReadsACodeWithoutAFixedFocusMode() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
    // An empty Bundle is enough to count as a saved state.
    final Activity scanner = openScanner(new Bundle());
    final Camera camera = ReflectionHelpers.getField(((CsZxingCameraView) scanner.findViewById(R.id.camera_view)).getCameraManager(), "camera");
    for (int i = 0; i < 200 && !scanner.isFinishing(); i++) {
      shadowOf(camera).invokePreviewCallback(frame(camera, "https://www.example.org/water?id=8"));
      Thread.sleep(20);
      Screens.idle();
    }
    assertEquals("https://www.example.org/water?id=8", shadowOf(scanner).getNextStartedActivity().getDataString());
  }
}
