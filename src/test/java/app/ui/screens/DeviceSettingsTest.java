package app.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.zentedor.syr.connect.R;
import de.zentedor.tools.ui.ViewUtils;
import kankan.wheel.widget.WheelView;
import standin.AppStart;
import standin.CloudDeviceValues;
import standin.CloudDevices;
import standin.CloudLogin;
import standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: open a device, read its values, change its settings; each change reaches the cloud and is read back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

  @Test
  public void changesATanksSettingsAndShowsThemReadBack() throws Exception {
    CloudDeviceValues.put("SN-5001", "getLE", "3");
    // The tank starts in the present mode (0), with 2 seeded as the away volume.
    CloudDeviceValues.put("SN-5001", "getUL", "0", "m", "2");
    final Activity device = openDevice("SN-5001", "Cellar tank", 1);
    assertNotNull(Screens.withText(device.findViewById(R.id.device_infos), "Mode present"));
    final Activity settings = open(device, "Settings");
    // a switch: the second mode (away) is sent as the away volume
    Screens.tap(settings.findViewById(R.id.second_switch));
    commit(settings);
    // Turning the away switch on sends the seeded away volume, 2.
    assertEquals("2", value("SN-5001", "getUL"));
    assertTrue(((CompoundButton) settings.findViewById(R.id.second_switch)).isChecked());
    // a picker value
    pick(settings, R.id.value_label, 2);
    commit(settings);
    // Two steps up from the seeded 3 give 5.
    assertEquals("5", value("SN-5001", "getLE"));
    assertTrue(text(settings, R.id.value_label).endsWith("250 l"));
    // a date: the end of the away time
    pick(settings, R.id.unit_row, 3);
    commit(settings);
    // The chosen end date is sent as an attribute of the same value, not as its text.
    assertNotNull(CloudDeviceValues.get("SN-5001", "getUL").attributes.get("uled"));
    assertEquals(View.VISIBLE, settings.findViewById(R.id.unit_details).getVisibility());
    // the reminder: 30 minutes off, sent 5 s longer
    pick(settings, R.id.status_text, 1);
    commit(settings);
    // 30 minutes are 1800 s; sent 5 s longer, that gives 1805.
    assertEquals("1805", value("SN-5001", "getTMP"));
    assertEquals("Status on", text(settings, R.id.status_text));
    settings.onBackPressed();
    Screens.returnTo(device, settings);
    assertNotNull(Screens.withText(device.findViewById(R.id.device_infos), "Mode deactivated"));
  }

  /** The alarm settings only change the screen; leaving it sends them through the starter dialog. */
  @Test
  public void alarmSettingsAreSentWhenLeavingTheScreen() throws Exception {
    CloudDeviceValues.put("SN-8001", "getCCT", "1");
    CloudDeviceValues.put("SN-8001", "getFMO", "1");
    CloudDeviceValues.put("SN-8001", "getSDB", "12");
    final Activity device = openDevice("SN-8001", "Heating water", 80);
    final Activity settings = open(device, "Settings");
    // Picks the second entry of the action list.
    Screens.tap(((ViewGroup) settings.findViewById(R.id.action_list)).getChildAt(1));
    pick(settings, R.id.action_slider, 3);
    // The pick alone sends nothing: the value is still the seeded 1.
    assertEquals("1", value("SN-8001", "getFMO"));
    settings.onBackPressed();
    // Leaving the screen opens the starter dialog that sends the alarm settings.
    commit(settings);
    assertEquals("2", value("SN-8001", "getFMO"));
    // Three slider steps from the seeded 12 give 15.
    assertEquals("15", value("SN-8001", "getSDB"));
    Screens.returnTo(device, settings);
  }

  /** While the away sensor is active the second mode is refused, and a switch is not turned off directly. */
  @Test
  public void refusesTheSecondModeWhileTheSensorIsActive() throws Exception {
    CloudDeviceValues.put("SN-5002", "getLE", "3");
    CloudDeviceValues.put("SN-5002", "getUL", "0", "iis", "1");
    final Activity settings = open(openDevice("SN-5002", "Garage tank", 1), "Settings");
    final CompoundButton present = settings.findViewById(R.id.first_switch), away = settings.findViewById(R.id.second_switch);
    Screens.tap(present);
    Screens.tap(away);
    // The present switch stays on; turning it off directly is refused.
    assertTrue(present.isChecked());
    // The away switch is refused while the sensor attribute is set.
    assertFalse(away.isChecked());
    // the explaining dialog is the only screen started: nothing is sent
    assertTrue(AppStart.nextScreen(settings).endsWith("TransparentDialogActivity"));
    assertNull(shadowOf(settings).peekNextStartedActivity());
    assertEquals("0", value("SN-5002", "getUL"));
  }

  /** Makes an installation of one device of this kind in the project "Home", logs in and opens it from the project. */
  static Activity openDevice(final String serial, final String name, final int kind) throws Exception {
    CloudDeviceValues.start();
    final CloudDevices.Site site = CloudDevices.site(CloudLogin.account().projects.get(0));
    // The device is added only when missing. Kind 80 gets "sbt" set to 7 and every other kind gets
    // 0.
    if (site.installation(serial) == null) site.addDevice(serial, name, 2, kind, "").values.put("sbt", kind == 80 ? "7" : "0");
    final Activity devices = ProjectDevicesTest.openProject(CloudLogin.logIn(), "Home");
    Screens.tap(ProjectDevicesTest.row(devices.findViewById(R.id.recycler_view), name));
    final Activity device = Screens.next(devices);
    // Waits until the first value row has children, that is, until the device's values are read.
    CloudLogin.waitFor(() -> ((ViewGroup) device.findViewById(R.id.device_infos)).getChildCount() > 0
        && ((ViewGroup) ((ViewGroup) device.findViewById(R.id.device_infos)).getChildAt(0)).getChildCount() > 0);
    return device;
  }

  static Activity open(final Activity device, final String binding) throws Exception {
    Screens.tap(ProjectDevicesTest.row(device.findViewById(R.id.device_main_bindings), binding));
    return Screens.nextForResult(device);
  }

  /** Turns the first wheel of the picker the view opens by some steps and confirms. */
  static void pick(final Activity screen, final int view, final int steps) throws Exception {
    Screens.tap(screen.findViewById(view));
    final Activity picker = Screens.nextForResult(screen);
    final WheelView wheel = ViewUtils.findChildOfType(picker.getWindow().getDecorView(), WheelView.class, true);
    // The wheel turns relative to its current item, so steps count from the value already shown.
    wheel.setCurrentItem(wheel.getCurrentItem() + steps);
    Screens.tap(picker.findViewById(R.id.leftTextId));
    Screens.returnTo(screen, picker);
  }

  /** Runs the starter dialog the screen opened to send its changes and hands its result back. */
  private static void commit(final Activity screen) throws Exception {
    final Activity dialog = Screens.nextForResult(screen);
    // The starter dialog finishes once the changes have been sent.
    CloudLogin.waitFor(dialog::isFinishing);
    Screens.returnTo(screen, dialog);
  }

  private static String value(final String serial, final String name) {
    return CloudDeviceValues.get(serial, name).text;
  }

  private static String text(final Activity screen, final int view) {
    return ((TextView) screen.findViewById(view)).getText().toString();
  }
}
