package app.settings3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.device2.ModeUnit;
import app.request.XmlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Node;

/** J7's rules for device values: how a setting reads, converts and sends its value. */
@RunWith(RobolectricTestRunner.class)
public class DeviceValueRulesTest {

  /** A reminder option is a time in seconds; a set reminder is sent 5 s longer, none as 0. */
  @Test
  public void reminderOptionsAndTheirSentValue() {
    // Option 0 is 900 s (15 min), option 5 is 28800 s (8 h), and option 6 means none (0).
    assertEquals(900, ReminderSetting.offsetSecondsFor(0));
    assertEquals(28800, ReminderSetting.offsetSecondsFor(5));
    assertEquals(0, ReminderSetting.offsetSecondsFor(6));
    final ReminderSetting reminder = new ReminderSetting(null, null);
    assertEquals("0", reminder.getValueString());
    assertFalse(reminder.isEnabled());
    assertTrue(reminder.updateValue(1800));
    // 1800 + 5 = 1805.
    assertEquals("1805", reminder.getValueString());
    assertTrue(reminder.isEnabled());
    reminder.parseValue("1805");
    // A value set locally enables the reminder, but a parsed one does not.
    assertFalse("a reminder read from the device is not a new one", reminder.isEnabled());
  }

  /** Dates travel as dd.MM.yyyy HH:mm:ss; an unreadable one counts as none and is sent empty. */
  @Test
  public void datesAreReadAndSentDotted() {
    final DateSetting date = new DateSetting(null, null);
    date.parseValue("17.12.2026 06:00:00");
    assertEquals("17.12.2026 06:00:00", date.getValueString());
    // The same date is no change, so updateValue returns false.
    assertFalse(date.updateValue(XmlUtils.parseDate("17.12.2026 06:00:00")));
    date.parseValue("the 17th");
    assertNull(date.getValue());
    assertEquals("", date.getValueString());
  }

  /** A command is written only for a value changed since it was read; a forced one once. */
  @Test
  public void commandsAreSentOnlyForChangedValues() {
    final IntSetting level = new IntSetting(null, null, 0);
    // An unreadable number keeps the default 0.
    level.parseValue("abc");
    assertEquals(0, level.getValue());
    final XmlUtils.XmlBuilder xml = XmlUtils.XmlBuilder.fromContext(RuntimeEnvironment.getApplication());
    final Node dcl = xml.childNode(xml.childNode(xml.getNode(), "col"), "dcl");
    // Unchanged since reading, so no command is added.
    assertNull(level.addCommand(xml, dcl, "setLE"));
    level.updateValue(5);
    assertEquals("5", level.addCommand(xml, dcl, "setLE").getTextContent());
    level.parseValue("5");
    // markChanged forces exactly one write. The next call returns null again.
    level.markChanged();
    assertEquals("5", level.addCommand(xml, dcl, "setLE").getTextContent());
    assertNull(level.addCommand(xml, dcl, "setLE"));
  }

  /** A tank's mode follows its values: a reminder first, then the away volume, then the level. */
  @Test
  public void tankModeFollowsItsValues() {
    // A nonzero reminder deactivates regardless of the other values, and all zeros deactivate too.
    assertEquals(ModeUnit.ltDeactivated, ModeUnit.fromSensorValues(1805, 2, 3));
    assertEquals(ModeUnit.ltAway, ModeUnit.fromSensorValues(0, 2, 3));
    assertEquals(ModeUnit.ltPresent, ModeUnit.fromSensorValues(0, 0, 3));
    assertEquals(ModeUnit.ltDeactivated, ModeUnit.fromSensorValues(0, 0, 0));
  }
}
