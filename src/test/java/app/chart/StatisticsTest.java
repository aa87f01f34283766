package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.StatisticType;
import app.device4.ReminderPeriod;
import app.util.XmlPullReader;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import de.zentedor.syr.connect.R;
import standin.CloudApiServer;
import standin.CloudDeviceValues;
import standin.CloudDevices;
import standin.CloudLogin;
import standin.CloudStatistics;
import standin.Screens;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J8: a device's statistics against the cloud stand-in's readings, and the rules the charts rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest {
  @Test
  public void j8_waterAndSaltThisYearAgainstLastAndTemperatureByPeriod() throws Exception {
    CloudStatistics.start();
    CloudDevices.start();
    final CloudApiServer.Account account = CloudLogin.account();
    final CloudDevices.Site site = CloudDevices.site(account.projects.get(0));
    site.addDevice("LEX-8001", "Softener", 1, 80, null);
    site.addDevice("SF-8002", "Floor", 1, 120, null);
    // a reading every 4 days since New Year's Day of last year: 160 l water, 0.5 kg salt
    final Calendar day = Calendar.getInstance();
    final int thisYear = day.get(Calendar.YEAR);
    day.set(thisYear - 1, Calendar.JANUARY, 1, 12, 0, 0);
    // Stops before now, so the newest reading is less than 4 days old.
    for (; day.getTimeInMillis() < System.currentTimeMillis(); day.add(Calendar.DAY_OF_MONTH, 4)) {
      CloudStatistics.record(account, "LEX-8001", CloudStatistics.WATER, day.getTime(), 160);
      CloudStatistics.record(account, "LEX-8001", CloudStatistics.SALT, day.getTime(), 0.5);
    }
    // the floor's temperature every hour of the last two days and of two days a week before
    final Calendar hour = Calendar.getInstance();
    hour.add(Calendar.HOUR_OF_DAY, -240);
    // Starts 240 hours back: hours 0 to 47 are 10 to 8 days ago, hours 192 to 239 the last two
    // days, and the hours between get no reading. Values run 18 to 22 (18 + h % 5).
    for (int h = 0; h < 240; h++, hour.add(Calendar.HOUR_OF_DAY, 1))
      if (h < 48 || h >= 192) CloudStatistics.record(account, "SF-8002", CloudStatistics.TEMPERATURE, hour.getTime(), 18 + h % 5);

    final Activity devices = openProject("Home", "Floor");
    final Activity usage = openStatistics(devices, "Softener");
    for (int id : new int[] {R.id.intLayChart, R.id.intLayChartSalty}) {
      final BarLineChartBase<?> chart = usage.findViewById(id);
      Screens.waitUntil(() -> chart.getData() != null);
      // this year and last year, twelve months each; last January had 8 readings
      assertEquals(2, chart.getData().getDataSets().size());
      assertEquals(12, chart.getData().getDataSets().get(1).getEntryCount());
      // Last January had readings on days 1, 5, ..., 29, eight in all. Water is 8 × 160 = 1280 l =
      // 1.28 m³, and salt is 8 × 0.5 = 4 kg.
      assertEquals(id == R.id.intLayChart ? 1.28f : 4f, ((BarEntry) chart.getData().getDataSets().get(1).getEntryForIndex(0)).getY(), 0.001f);
      final int[] colors = pixels(chart);
      assertTrue(has(colors, usage.getColor(R.color.chart_color3)) && has(colors, usage.getColor(R.color.chart_color4)));
    }

    final Activity stats = openStatistics(devices, "Floor");
    final BarLineChartBase<?> temperature = stats.findViewById(R.id.temperature_chart);
    final RecyclerView list = stats.findViewById(R.id.temperature_list);
    // Waits for the list so the readings have arrived before periods are switched.
    Screens.waitUntil(() -> list.getAdapter().getItemCount() > 0);
    for (String period : new String[] {"Week", "Month", "Year"}) {
      Screens.tapText(stats, period);
      assertNotNull(period, temperature.getData());
    }
    // a day without readings shows the no-data text; the navigator goes back six days at most
    Screens.tapText(stats, "Day");
    final View previous = stats.findViewById(R.id.iv_previous);
    // At most seven taps, each guarded by isEnabled, so the loop stops once the button is
    // disabled.
    for (int i = 0; i < 7; i++) if (previous.isEnabled()) Screens.tap(previous);
    assertFalse(previous.isEnabled());
    final Calendar sixDaysAgo = Calendar.getInstance();
    // Six days back in hours, the date the selection label must show.
    sixDaysAgo.add(Calendar.HOUR, -6 * 24);
    assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(sixDaysAgo.getTime()),
        ((TextView) stats.findViewById(R.id.tv_selection)).getText().toString());
    // Six days ago lies in the gap between 8 and 2 days back (hours 48 to 191), so the chart has
    // no data.
    assertNull(temperature.getData());
    // MPAndroidChart draws its no-data text in Color.rgb(247, 189, 51) by default, so a pixel of
    // that colour shows the text was drawn.
    assertTrue(has(pixels(temperature), Color.rgb(247, 189, 51)));
  }

  /** Fill cycles: a day is a stack of its cycles, labelled with their count, and the bars stand on 0. */
  @Test
  public void fillCyclesStackPerDayFromZero() throws Exception {
    CloudStatistics.start();
    CloudDevices.start();
    final CloudApiServer.Account account = CloudLogin.account();
    CloudDevices.site(account.projects.get(0)).addDevice("AIO-8003", "Tank", 1, 180, null);
    final Calendar day = Calendar.getInstance();
    // Three readings today: 20, 30 and 40.
    for (int i = 0; i < 3; i++) CloudStatistics.record(account, "AIO-8003", CloudStatistics.FILL_CYCLES, day.getTime(), 20 + 10 * i);
    final Activity fill = openStatistics(openProject("Home", "Tank"), "Tank");
    final BarLineChartBase<?> chart = fill.findViewById(R.id.fillChart);
    Screens.waitUntil(() -> chart.getData() != null);
    final BarDataSet week = (BarDataSet) chart.getData().getDataSets().get(0);
    final BarEntry today = week.getEntryForIndex(week.getEntryCount() - 1);
    // One entry per day for seven days, and the last one is today.
    assertEquals(7, week.getEntryCount());
    assertEquals(3, today.getYVals().length);
    // Only the top segment (index 2) is labelled, with the count of cycles, 3; lower segments get
    // an empty label.
    assertEquals("3", week.getValueFormatter().getBarStackedLabel(40, today, 2));
    assertEquals("", week.getValueFormatter().getBarStackedLabel(20, today, 0));
    // An axis minimum of 0 keeps the stacks standing on zero.
    assertEquals(0f, chart.getAxisLeft().getAxisMinimum(), 0f);
    assertTrue(has(pixels(chart), fill.getColor(R.color.barColorPrimary)));
  }

  /** Hygiene flushing, Safe-Tech and hygiene box: the flushes and the water use the stand-in computes from the readings. */
  @Test
  public void hygieneFlushesAndSafeTechWaterUse() throws Exception {
    CloudStatistics.start();
    CloudDevices.start();
    final CloudApiServer.Account account = CloudLogin.account();
    final CloudDevices.Site site = CloudDevices.site(account.addProject("Plant room"));
    site.addDevice("HY-8004", "Flushing", 1, 4, null);
    site.addDevice("ST-8005", "Safe", 1, 1, null);
    site.addDevice("HB-8006", "Box", 1, 160, null);
    site.addDevice("HB-8007", "New box", 1, 160, null);
    // cold flushes of 20, 30 and 40 l and a warm one of 50 l today; the Safe-Tech's water: 15 l today, 730 l last year
    final Calendar day = Calendar.getInstance();
    for (int i = 0; i < 3; i++) CloudStatistics.record(account, "HY-8004", CloudStatistics.WATER, day.getTime(), 20 + 10 * i);
    CloudStatistics.record(account, "HY-8004", CloudStatistics.WARM_WATER, day.getTime(), 50);
    CloudStatistics.record(account, "ST-8005", CloudStatistics.WATER, day.getTime(), 15);
    // the box's flushes: 12 l (trigger 1) and then 8 l (trigger 4) today, 40 l (trigger 2) last year
    CloudStatistics.record(account, "HB-8006", CloudStatistics.FLUSH + 1, day.getTime(), 12);
    CloudStatistics.record(account, "HB-8006", CloudStatistics.FLUSH + 4, day.getTime(), 8);
    CloudStatistics.record(account, "HB-8006", CloudStatistics.FLUSH_SECONDS, day.getTime(), 95);
    day.add(Calendar.YEAR, -1);
    CloudStatistics.record(account, "ST-8005", CloudStatistics.WATER, day.getTime(), 730);
    CloudStatistics.record(account, "HB-8006", CloudStatistics.FLUSH + 2, day.getTime(), 40);

    final Activity devices = openProject("Plant room", "Safe");
    final Activity hygiene = openStatistics(devices, "Flushing");
    final View cold = hygiene.findViewById(R.id.primaryHygieneElement), warm = hygiene.findViewById(R.id.secondaryHygieneElement);
    Screens.waitUntil(() -> "3".contentEquals(((TextView) cold.findViewById(R.id.hygiene_cnt_full)).getText()));
    // The average of the cold flushes is (20 + 30 + 40) / 3 = 30 l; the warm 50 l is counted apart
    // as one flush.
    assertEquals("30", ((TextView) cold.findViewById(R.id.hygiene_avg_full)).getText().toString());
    assertEquals("1", ((TextView) warm.findViewById(R.id.hygiene_cnt_full)).getText().toString());

    final Activity safe = openStatistics(devices, "Safe");
    final String litres = safe.getString(R.string.statistic_unit_l);
    // Last year's 730 l shows in the second description and today's 15 l in the fourth.
    Screens.waitUntil(() -> Screens.withText(safe.findViewById(R.id.description_second), "730 " + litres) != null);
    assertNotNull(Screens.withText(safe.findViewById(R.id.description_fourth), "15 " + litres));

    // this month's flushes, all of them and the last one, which ran 95 seconds
    final Activity box = openStatistics(devices, "Box");
    // This month's flushes: 12 + 8 = 20 l.
    Screens.waitUntil(() -> Screens.withText(box.findViewById(R.id.monthList), "20 " + litres) != null);
    // 60 = 12 + 8 + 40, so the year list includes the 40 l flush of a year ago.
    assertNotNull(Screens.withText(box.findViewById(R.id.yearEntriesList), "60 " + litres));
    // The last flush today was recorded under FLUSH + 4, hence periodTitle4.
    assertNotNull(Screens.withText(box.findViewById(R.id.yearSectionsList), box.getString(R.string.periodTitle4)));
    assertNotNull(Screens.withText(box.findViewById(R.id.yearSectionsList), "95 s"));

    // a box of the account without readings yet: no flushes, no error
    final Activity none = openStatistics(devices, "New box");
    Screens.waitUntil(() -> Screens.withText(none.findViewById(R.id.monthList), "0 " + litres) != null);
    assertNotNull(Screens.withText(none.findViewById(R.id.yearEntriesList), "0 " + litres));
  }

  /** MonthChart: readings of this and of last year go to their months (water in m³); a year with one month is no series. */
  @Test
  public void monthChartSplitsThisYearFromLastYear() {
    final int year = Calendar.getInstance().get(Calendar.YEAR);
    final MonthChart water = new MonthChart.Factory(true).getOrCreateSet(ReminderPeriod.srWeek).getOrCreateResult(StatisticType.stWater);
    // Litres: this year 1500 in January and 3000 in March, last year 2000 in June, two years back
    // 900 in February.
    parse(water, "<sh><mtv>2</mtv><cyc>4000</cyc><sths>" + sth(year, 0, "1500") + sth(year, 2, "3000")
        + sth(year - 1, 5, "2000") + sth(year - 2, 1, "900") + "</sths></sh>");
    final List<BarEntry> current = water.currentEntries();
    // Only this year's two months; March sits at x = 2 with 3000 l = 3 m³.
    assertEquals(2, current.size());
    assertEquals(2f, current.get(1).getX(), 0f);
    assertEquals(3f, current.get(1).getY(), 0f);
    // Last year has only June, and one month makes no series, so the result is null; the year
    // before is ignored.
    assertNull(water.lastYearEntries());
    // cyc's 4000 l is shown as "4 m³".
    assertEquals("4 m³", water.getStatistics().get(3).getEndLabel(RuntimeEnvironment.getApplication()));
  }

  /** ChartSeries: empty points at the ends are dropped, those between are filled in a straight line; a day shows its own points. */
  @Test
  public void seriesBridgesGapsAndPicksTheDay() {
    final ChartSeries week = new ChartSeries.Factory().getOrCreateSet(ReminderPeriod.srWeek).getOrCreateResult(StatisticType.stTemperature);
    parse(week, "<sh min=\"2\" max=\"8\" avg=\"5\"><sths><sth v=\"\" dt=\"2024-03-01 00:00:00\"/><sth v=\"2\" dt=\"2024-03-02 00:00:00\"/>"
        + "<sth v=\"\" dt=\"2024-03-03 00:00:00\"/><sth v=\"\" dt=\"2024-03-04 00:00:00\"/><sth v=\"8\" dt=\"2024-03-05 00:00:00\"/>"
        + "<sth v=\"\" dt=\"2024-03-06 00:00:00\"/></sths></sh>");
    // Empty values on 1 and 6 March are dropped; 3 and 4 March lie on the line from 2 (2 March) to
    // 8 (5 March), giving 2, 4, 6, 8.
    final float[] expected = {2, 4, 6, 8};
    assertEquals(4, week.getTrendPoints().size());
    for (int i = 0; i < 4; i++) assertEquals(expected[i], week.getTrendPoints().get(i).getY(), 0.001f);
    // 6 is max − min, 8 − 2.
    assertEquals(6f, week.getSpan(), 0f);
    final ChartSeries day = new ChartSeries.Factory().getOrCreateSet(ReminderPeriod.srDay).getOrCreateResult(StatisticType.stTemperature);
    parse(day, "<sh><sths><sth v=\"20\" dt=\"2024-03-01 10:00:00\"/><sth v=\"21\" dt=\"2024-03-02 10:00:00\"/>"
        + "<sth v=\"22\" dt=\"2024-03-02 11:00:00\"/></sths></sh>");
    final Calendar march2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    // 10:30 UTC on 2 March; both readings of that day, 10:00 and 11:00, are returned.
    march2.set(2024, Calendar.MARCH, 2, 10, 30);
    assertEquals(2, day.getPointsOnDate(march2.getTime()).size());
    // a single point is no line
    march2.add(Calendar.DAY_OF_MONTH, -1);
    // 1 March has only one reading, so the result is null rather than a one-point list.
    assertNull(day.getPointsOnDate(march2.getTime()));
  }

  /** DatePager: pages through its periods one at a time and stays at either end. */
  @Test
  public void datePagerStopsAtItsEnds() {
    final DatePager months = new DatePager.DatePagerFactory().getOrCreateSet(ReminderPeriod.srMonth).getOrCreateResult(StatisticType.stStandard);
    parse(months, "<sh><tsf>6</tsf><sths><sth><sf>1</sf><dt>01.01.2024 00:00:00</dt></sth><sth><sf>2</sf><dt>01.02.2024 00:00:00</dt></sth>"
        + "<sth><sf>3</sf><dt>01.03.2024 00:00:00</dt></sth></sths></sh>");
    // The pager starts at the first period, January.
    final DateItem first = months.getCurrent();
    assertFalse(months.hasPrevious());
    assertNull(months.movePrevious());
    // Two steps forward reach March, the last of the three periods.
    months.moveNext();
    assertNotNull(months.moveNext());
    assertFalse(months.hasNext());
    // At the last period moveNext returns null and stays put.
    assertNull(months.moveNext());
    assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(new java.util.GregorianCalendar(2024, Calendar.MARCH, 1).getTime()),
        months.getSelectedLabel());
    months.movePrevious();
    // Two steps back return January's item itself.
    assertEquals(first, months.movePrevious());
    assertEquals("1", first.getSections().get(0).getEndLabel(RuntimeEnvironment.getApplication()));
  }

  /** Logs in and opens the project once it lists the device. */
  private static Activity openProject(String project, String device) throws Exception {
    CloudDeviceValues.start();
    final Activity projects = CloudLogin.logIn();
    Screens.tapText(projects, project);
    final Activity devices = Screens.next(projects);
    // Waits for the device name, since the project's devices arrive after the screen opens.
    Screens.waitUntil(() -> Screens.withText(devices.getWindow().getDecorView(), device) != null);
    return devices;
  }

  /** Opens the device and from its screen its statistics. */
  private static Activity openStatistics(Activity devices, String name) throws Exception {
    Screens.tapText(devices, name);
    final Activity device = Screens.next(devices);
    // Statistics is tapped only once the device screen's bindings show it.
    Screens.waitUntil(() -> Screens.withText(device.findViewById(R.id.device_main_bindings), "Statistics") != null);
    Screens.tapText(device, "Statistics");
    return Screens.next(device);
  }

  private static void parse(XmlPullReader.TagListener result, String sh) {
    // Wraps sh in root, col and dcl; parseForError must return null, so any parse error fails the
    // test.
    assertNull(new XmlPullReader.Builder().setReader(new StringReader("<root><col><dcl>" + sh + "</dcl></col></root>")).parseForError(result, true));
  }

  private static String sth(int year, int month, String v) {
    // month is 0-based like Calendar: sth(2024, 0, "5") gives dt 2024-01-15 12:00:00, noon in
    // mid-month.
    return "<sth><v>" + v + "</v><dt>" + String.format(Locale.ROOT, "%d-%02d-15 12:00:00", year, month + 1) + "</dt></sth>";
  }

  /** The chart drawn into a bitmap, its pixels. */
  private static int[] pixels(View chart) {
    // The chart must already be laid out, because a zero width or height makes createBitmap throw.
    final Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
    chart.draw(new Canvas(bitmap));
    final int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    return pixels;
  }

  private static boolean has(int[] pixels, int color) {
    for (int p : pixels) if (p == color) return true;
    return false;
  }
}
