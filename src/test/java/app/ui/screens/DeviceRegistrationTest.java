package app.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zentedor.syr.connect.R;
import kankan.wheel.widget.WheelView;
import standin.CloudApiServer;
import standin.CloudDevices;
import standin.CloudLogin;
import standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J6: add a device to a project by its register code, with a name and an area. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {

  @Test
  public void addsADeviceByItsRegisterCodeToAnAreaOfTheProject() throws Exception {
    final Activity devices = openFlat("K7R2M9", "SN-5001");
    final Activity editor = addDevice(devices);
    // a code nobody issued is refused: the app says so and stays on the code screen
    assertEquals(editor.getString(R.string.codeRequestTitle), message(lookUp(editor, "ZZ99ZZ")));
    final Activity registration = lookUp(editor, "k7r2m9");
    Screens.type(registration.findViewById(R.id.csEditTextDeviceName), "Cellar softener");
    // the area is picked on the wheel of the project's areas
    Screens.tap(registration.findViewById(R.id.textViewSelectArea));
    final Activity picker = Screens.nextForResult(registration);
    wheel(picker.getWindow().getDecorView()).setCurrentItem(1);
    Screens.tap(picker.findViewById(R.id.leftTextId));
    Screens.returnTo(registration, picker);
    assertEquals("Area: Cellar", ((TextView) registration.findViewById(R.id.textViewSelectArea)).getText().toString());
    Screens.tap(registration.findViewById(R.id.viewConfirmRegisterDevice));
    final Activity progress = Screens.nextForResult(registration);
    CloudLogin.waitFor(progress::isFinishing);
    Screens.returnTo(registration, progress);
    Screens.returnTo(editor, registration);
    Screens.returnTo(devices, editor);

    assertNotNull(Screens.withText(ProjectDevicesTest.row(devices.findViewById(R.id.recycler_view), "Cellar softener"), "Online"));
    assertEquals("cellar", CloudDevices.site(flat()).installation("SN-5001").area);
  }

  /** The code is checked before anything is added: an empty one, one of a device in a project, a device without a name. */
  @Test
  public void refusesAnEmptyOrTakenCodeAndADeviceWithoutName() throws Exception {
    final Activity editor = addDevice(openFlat("P4Q8W2", "SN-5002"));
    if (CloudDevices.device("SN-4999") == null) CloudDevices.site(flat()).addDevice("SN-4999", "Old softener", 2, 1, "");
    CloudDevices.addCode("T6V3X8", "SN-4999", 2, 1);
    Screens.tap(editor.findViewById(R.id.addDeviceView));
    assertEquals(editor.getString(R.string.codeMissingMessage), message(Screens.next(editor)));
    assertEquals("A device was already added with this code", message(lookUp(editor, "T6V3X8")));
    final Activity registration = lookUp(editor, "P4Q8W2");
    Screens.tap(registration.findViewById(R.id.viewConfirmRegisterDevice));
    assertEquals(editor.getString(R.string.registration_name_missing), message(Screens.next(registration)));
    assertNull(CloudDevices.device("SN-5002"));
  }

  /** Android carries the registration screen's intent in a parcel; the project's areas are still offered after it. */
  @Test
  public void theRegistrationScreenComesBackFromAParcel() throws Exception {
    final Activity registration = lookUp(addDevice(openFlat("M3H6C1", "SN-5003")), "M3H6C1");
    final Activity restored = Screens.start(Screens.viaParcel(registration.getIntent()));
    assertEquals(View.VISIBLE, restored.findViewById(R.id.textViewSelectArea).getVisibility());
  }

  /** The project "Holiday flat" (a building with a kitchen and a cellar) with a register code, opened after logging in. */
  static Activity openFlat(final String code, final String serial) throws Exception {
    CloudDevices.start();
    final CloudDevices.Site site = CloudDevices.site(flat());
    if (site.areas.isEmpty()) {
      site.type = 2;
      site.addArea("kitchen", "Kitchen");
      site.addArea("cellar", "Cellar");
    }
    CloudDevices.addCode(code, serial, 2, 1);
    return ProjectDevicesTest.openProject(CloudLogin.logIn(), "Holiday flat");
  }

  private static CloudApiServer.Project flat() {
    final CloudApiServer.Account account = CloudLogin.account();
    for (final CloudApiServer.Project p : account.projects)
      if (p.name.equals("Holiday flat")) return p;
    return account.addProject("Holiday flat");
  }

  /** Taps "add device" above the project's devices and returns the code screen. */
  static Activity addDevice(final Activity devices) throws Exception {
    final RecyclerView list = devices.findViewById(R.id.recycler_view);
    ProjectDevicesTest.row(list, devices.getString(R.string.add_device));
    Screens.tap(list.findViewById(R.id.add_device_button));
    return Screens.nextForResult(devices);
  }

  /** Types the code, looks it up and returns the screen that follows: the refusal's dialog or the device's registration. */
  public static Activity lookUp(final Activity editor, final String code) throws Exception {
    Screens.type(editor.findViewById(R.id.csEditTextCodeNumber), code);
    Screens.tap(editor.findViewById(R.id.addDeviceView));
    final Activity progress = Screens.nextForResult(editor);
    CloudLogin.waitFor(progress::isFinishing);
    Screens.returnTo(editor, progress);
    return Screens.nextForResult(editor);
  }

  private static WheelView wheel(final View view) {
    if (view instanceof WheelView) return (WheelView) view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      final WheelView found = wheel(((ViewGroup) view).getChildAt(i));
      if (found != null) return found;
    }
    return null;
  }

  /** The message of the dialog that the activity shows; the dialog is closed. */
  static String message(final Activity dialog) {
    assertTrue(CloudLogin.isItem(dialog, "TransparentDialogActivity"));
    final String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    CloudLogin.answer(DialogInterface.BUTTON_POSITIVE);
    return message;
  }
}
