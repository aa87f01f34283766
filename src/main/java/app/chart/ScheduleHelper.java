/*
 * Builds picker segments and range labels for durations and schedule values, formats durations and
 * timestamps shifted into a configured time-zone offset, and models device groups, devices with
 * status, overview entries and device collections. XML nodes or Parcels enter through factory
 * methods that switch on a kind id to pick a concrete subclass, and each Device wraps a
 * BaseDeviceState data object that holds its status and time configuration. Collections choose a
 * primary device by lowest sequence, and only that device gets full rows. Timestamps are moved by
 * the configured offset minus the system offset before formatting, and child rows are built once
 * and cached.
 */
package app.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;

import dordetia.ApiCaller;
import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.catalog.DocumentNode;
import app.catalog.GroupNode;
import app.catalog.ItemNode;
import app.catalog.ItemSummary;
import app.device.CollectionNode;
import app.device2.OperatingState;
import app.device3.AlarmDeviceBase;
import app.device3.BaseDeviceInfo;
import app.device3.DatedItem;
import app.device3.DeviceBase;
import app.device3.DeviceListHolder;
import app.device3.ItemBase;
import app.device3.IndexPair;
import app.device4.ConnectionHost;
import app.device4.DeviceView;
import app.device4.SelectableView;
import app.device4.TreeItem;
import app.device4.TreeNode;
import app.device4.ValueSink;
import app.formatter.IntRangeFormatter;
import app.picker.PickerColumn;
import app.request.XmlUtils;
import resources2.StringIds;
import app.settings.SettingsProvider;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings;
import app.span.IntSpan;
import app.text.CompositeText;
import app.text.IntText;
import app.text.StringOrResText;
import app.text.Text;
import app.text2.SensorInfo;
import app.util.AppContext;
import app.util.KeyedList;
import app.util.ParcelUtils;
import app.util2.DateUtil;
import app.util2.StringUtils;
import app.util3.Converter;
import app.util3.DateFormat2;
import account.PlaceRecord;
import account.UserAccount;
import report.layout.Item;
import report.layout.Layout2;
import widget.range.RangeBase;

import de.zentedor.syr.connect.sc.ui.view.UiScDevicesOvInfosView;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.Node;

public final class ScheduleHelper {

  /**
   * Uses IntSpan when the sensor info reports it is convertible, otherwise a flagged int range;
   * the three ints go through unchanged. In both cases the suffix is replaced with the sensor's
   * temperature unit resource.
   */
  private static final RangeBase createScheduleItem(ThreadSafeContextProvider container, int i, int i2, int i3) {
    SensorInfo sensorInfo = SensorInfo.of(container);
    RangeBase formatter = sensorInfo.isConvertible() ? IntSpan.createStart(sensorInfo, i, i2, i3, true) : IntRangeFormatter.createRangeFlagged(i, i2, i3, true);
    formatter.getSuffix().setResId(sensorInfo.getTemperatureUnit());
    return formatter;
  }

  /**
   * A zero tagResId marks a unit as absent, so nothing is appended for it. Otherwise a separating
   * space is added only if the prefix does not already end with one, then the value, a space and
   * the unit text. Repeated calls therefore build a prefix such as "1 week 2 days".
   */
  private static final void appendDurationPart(final RangeBase range, final int value, final int tagResId) {

    if(tagResId != 0) {

      if(!range.getPrefix().endsWithSpace()) {

        range.getPrefix().appendSpace();
      }
      range.getPrefix().addItem(new IntText().withValue(value)).appendSpace().appendResId(tagResId);
    }
  }

  /**
   * Only an exact count of 1 gets the singular resource; 0 and negative counts get the plural.
   */
  final static int pluralDayRes(final int count) {

    return count == 1 ? StringIds.timeDay : StringIds.timeDays;
  }

  /**
   * Splits a seconds total into weeks, days, hours, minutes and seconds. The smallest nonzero unit
   * becomes the range's value, and its unit becomes the suffix. Larger nonzero units go into the
   * prefix. Example 90061: seconds 1, minutes 1501, hours 25, days 1, weeks 0, which reduce to 1
   * minute, 1 hour and 1 day. The value is 1 with prefix "1 day 1 hour 1 minute" and suffix
   * second.
   */
  static final RangeBase createDurationLabel(final int totalSeconds) {

    int seconds       = totalSeconds % 60;
    int minutes       = (int)(totalSeconds / 60L);
    int hours         = (int)(minutes      / 60L);
    int days          = hours        / 24;
    int weeks         = (int)(days / 7L);

    // The remainders are taken only after every larger total has been derived, because each larger
    // unit is computed from the unreduced total of the unit below it.
    minutes           = minutes % 60;
    hours             = hours   % 24;
    days              = days  % 7;


    // Holds the unit resource that ends up as the suffix. It starts as the seconds unit and is
    // replaced below when seconds are zero.
    int seconed       = StringIds.timeSeconds;

    if(seconds == 1) {

      seconed         = StringIds.timeSecond;
    }

    int minute        = seconed;

    // A zero resource id means "no minutes", so appendDurationPart skips the part; hours, days and
    // weeks follow the same convention below.
    if(minutes <= 0) {

      minute          = 0;
    }
    else {

      minute          = minutes == 1 ? StringIds.timeMinute : StringIds.timeMinutes;
    }

    int hour          = minute;

    if(hours <= 0) {

      hour            = 0;
    }
    else {

      hour            = hours == 1 ? StringIds.timeHour : StringIds.timeHours;
    }

    int day           = hour;

    if(days <= 0) {

      day             = 0;
    }
    else {

      day             = days == 1 ? StringIds.timeDay : StringIds.timeDays;
    }

    int week          = 0;

    if(weeks > 0) {

      week            = weeks == 1 ? StringIds.timeWeek : StringIds.timeWeeks;
    }

    // When seconds are zero, the displayed value falls to the smallest nonzero unit. For an input
    // of 0 every unit is zero, so minVal stays 0 and the suffix stays the plural seconds unit,
    // giving "0 seconds".
    int minVal        = seconds;

    if(seconds <= 0) {

      if(minutes > 0) {

        minVal        = minutes;
      }
      else if(hours > 0) {

        minVal        = hours;
      }
      else if(days > 0) {

        minVal        = days;
      }
      else if(weeks > 0) {

        minVal        = weeks;
      }
    }
    else {

      minVal          = seconds;
    }

    // The range is built from the chosen value with the constant arguments 1 and 1; the units are
    // attached afterwards as prefix and suffix text.
    RangeBase minuteRange = IntRangeFormatter.createRangeFlagged(minVal, 1, 1, true);

    // With no seconds, the first present unit among minutes, hours, days and weeks becomes the
    // value, and only the units larger than it are put into the prefix. Example 7200: hours 2 and
    // everything else zero, so the value is 2, the prefix is empty and the suffix becomes the
    // hours unit.
    if(seconds <= 0) {

      if(minute != 0) {

        appendDurationPart(minuteRange, weeks,    week);
        appendDurationPart(minuteRange, days,     day);
        appendDurationPart(minuteRange, hours,    hour);

        seconed       = minute;
      }
      else if(hour != 0) {

        appendDurationPart(minuteRange, weeks,    week);
        appendDurationPart(minuteRange, days,     day);

        seconed       = hour;
      }
      else if(day != 0) {

        appendDurationPart(minuteRange, weeks,    week);

        seconed       = day;
      }
      else if(week != 0) {

        seconed       = week;

      }
    }
    else {

      // With a nonzero seconds part, every larger unit goes into the prefix and the suffix keeps
      // the seconds unit chosen above.
      appendDurationPart(minuteRange, weeks,    week);
      appendDurationPart(minuteRange, days,     day);
      appendDurationPart(minuteRange, hours,    hour);
      appendDurationPart(minuteRange, minutes,  minute);
    }

    if(seconed != 0) {

      minuteRange.getSuffix().appendResId(seconed);
    }

    return minuteRange;
  }

  /**
   * Counts the steps in [from, to] and moves the upper limit down by the distance between
   * reference and to. It rounds that limit down to a multiple of step, measured from zero rather
   * than from "from", and caps it at to. Example from 0, to 59, step 5, limit 30, reference 59:
   * range 12, newLimit 30, segment 0..30 with 7 values, counter grows by 5.
   */
  private static final RangeBase createSegmentReverse(final PickerColumn column, final int reference, final int from, final int to, final int step, final int limit, final int suffixRes, final AtomicInteger counter) {

    int range                   = (to - from) / step + 1;
    int newLimit                = limit      -  (reference     - to);

    if(step > 1) {

      // Java's remainder keeps the sign of the dividend, so a negative newLimit is moved toward
      // zero here rather than down.
      int divisor               = newLimit % step;
      if(divisor != 0) {

        newLimit                = newLimit  - divisor;
      }
    }

    newLimit                    = Math.min(to, newLimit);

    RangeBase range2            = null;

    if(!(newLimit < from)) {

      // Without a column no segment is created and null is returned, but the counter below is
      // still updated, so callers can count skipped steps without building anything.
      if(column != null) {

        range2 = IntRangeFormatter.createRangeAscendingFlagged(from, newLimit, step, true);

        range2.getSuffix().setResId(suffixRes);
        column.addSegment(range2);
      }

      counter.addAndGet(range - ((newLimit - from) / step + 1));
    }
    else {
      // When the limit falls below from, the whole range is excluded and counted as skipped.
      counter.addAndGet(range);
    }

    return range2;
  }

  /**
   * Passing to as the reference makes the shift term zero, so limit itself caps the segment.
   */
  static final RangeBase createSegmentReverseFrom(final PickerColumn column, final int from, final int to, final int step, final int limit, final int suffixRes, final AtomicInteger counter) {

    return createSegmentReverse(column, to, from, to, step, limit, suffixRes, counter);
  }

  /**
   * Using the same year for center and start makes the offset term in createSegmentBounded zero.
   */
  static final RangeBase createSegment(final PickerColumn column, final int centerYear, final int bound, final int incAt, final float spanInYears, final int suffixRes, final AtomicInteger counter) {

    return createSegmentBounded(column, centerYear, centerYear, bound, incAt, spanInYears, suffixRes, counter);
  }

  /**
   * Computes a lower bound as the rounded-up span minus the distance between centerYear and
   * startYearRef. It rounds that bound up to a multiple of incAt and raises it to at least
   * startYearRef, then creates the ascending segment from there to bound. Example start and center
   * 0, bound 100, incAt 10, span 25.5: 26 rounds to 30, the segment 30..100 has 8 values, and the
   * counter grows by 11 - 8 = 3.
   */
  static final RangeBase createSegmentBounded(final PickerColumn column, final int centerYear, final int startYearRef, final int bound, final int incAt, final float spanInYears, final int suffixRes, final AtomicInteger counter) {

    int totalFlag             = bound - startYearRef;
    int totalDists            = totalFlag / incAt + 1;
    int yearsAsInt            = 0;

    yearsAsInt                = (int) spanInYears;

    // For a positive fractional span this rounds up, e.g. 2.3 becomes 3; whole spans are kept as
    // they are.
    if(spanInYears != yearsAsInt) {

      ++yearsAsInt;
    }

    yearsAsInt                = yearsAsInt  - (centerYear      - startYearRef);
    if(incAt > 1) {

      int divisor             = yearsAsInt % incAt;
      if(divisor != 0) {

        yearsAsInt            = yearsAsInt  + (incAt        - divisor);
      }
    }

    // Clamping to startYearRef keeps the segment from starting below the reference.
    int seconed               = Math.max(startYearRef, yearsAsInt);
    RangeBase range           = null;

    if(bound >= seconed) {

      if(column != null) {

        range                 = IntRangeFormatter.createRangeAscendingFlagged(seconed, bound, incAt, true);
        range.getSuffix().setResId(suffixRes);
        column.addSegment(range);
      }

      // Adds the number of steps cut off at the low end; if the bound is below the computed start,
      // all steps count as cut off.
      counter.addAndGet(totalDists - ((bound - seconed) / incAt + 1));
    }
    else {

      counter.addAndGet(totalDists);
    }

    return range;
  }

  /**
   * Wraps a single schedule segment in a new column and applies the offset before the segment is
   * added.
   */
  static final PickerColumn createSchedule(ThreadSafeContextProvider container, int i, int i2, int intervalmin, int offsetSpanEnd) {

    PickerColumn linearPicker      = new PickerColumn();
      linearPicker.setOffset(offsetSpanEnd);
      linearPicker.addSegment(createScheduleItem(container, i, i2, intervalmin));

    return linearPicker;
  }

  /**
   * A null date gives null here, unlike formatDateTimeWithZone, which returns an empty string.
   * Output is in short format with the time included and no zone suffix.
   */
  static final String formatDateTimeOrNull(final Context context, final Date date, final PlaceRecord time_cfg) {

    return date == null ? null : formatDateTime(context, date, false, true, time_cfg);
  }

  /**
   * Values below 60 are shown as seconds. Larger values are shown as whole minutes, with the
   * leftover seconds formatted by a recursive call. Example 125 gives "2 minutes 5 seconds". There
   * is no hour unit, so 3700 gives "61 minutes 40 seconds". The short flag picks the abbreviated
   * unit whatever the count is.
   */
  public final static String formatShortDuration(final Context context, final int value, final boolean prefer_always_single_qualifier) {

    int lowRem;
    int unitRes;
    int num;

    if(value < 60) {

      num                 = value;
      unitRes             = prefer_always_single_qualifier ? StringIds.timeSecondsShort : num == 1 ? StringIds.timeSecond : StringIds.timeSeconds;
      lowRem              = 0;
    }
    else {

      num                 = value / 60;
      lowRem              = value % 60;
      unitRes             = prefer_always_single_qualifier ? StringIds.timeMinutesShort : num == 1 ? StringIds.timeMinute : StringIds.timeMinutes;
    }

    String durationStr    = StringUtils.formatInt(num) + " " + StringUtils.getResourceStringOrEmpty(context, unitRes);

    // The recursion ends after one step, because the leftover is below 60 and takes the seconds
    // branch with no remainder.
    return lowRem > 0 ? durationStr + " " + formatShortDuration(context, lowRem, prefer_always_single_qualifier) : durationStr;
  }

  /**
   * Adds hours below one day and days above it, and formats the remainder recursively down to
   * minutes and seconds. Example 90061 gives "1 day 1 hour 1 minute 1 second". Days are the
   * largest unit, so 30 days stays "30 days".
   */
  static final String formatLongDuration(final Context context, final int value, final boolean preferShort) {

    if(value < 3600) {

      return formatShortDuration(context, value,  preferShort);
    }

    int mainValue;
    int remainder;
    int main_fmt_id;

    if(value < 86400) {

      mainValue           = value / 3600;
      remainder           = value % 3600;
      main_fmt_id         = preferShort ? StringIds.timeHoursShort : mainValue == 1 ? StringIds.timeHour : StringIds.timeHours;
    }
    else {

      mainValue           = value / 86400;
      remainder           = value % 86400;
      main_fmt_id         = preferShort ? StringIds.timeDaysShort : mainValue == 1 ? StringIds.timeDay : StringIds.timeDays;
    }

    String main_str       = StringUtils.formatInt(mainValue) + " " + StringUtils.getResourceStringOrEmpty(context, main_fmt_id);

    return remainder > 0 ? main_str + " " + formatLongDuration(context, remainder, preferShort) : main_str;
  }

  final static String formatDuration(final Context context, final int seconds) {

    return formatLongDuration(context, seconds,  false);
  }

  /**
   * 604800 is the number of seconds in seven days. Anything shorter is passed straight to
   * formatDuration. Example 694861 gives "1 week 1 day 1 hour 1 minute 1 second".
   */
  final static String formatWeeksDuration(final Context context, final int value) {

    if(value < 604800) {

      return formatDuration(context, value);
    }

    int weekSec         = value / 604800;
    int next            = value % 604800;

    int suffix          = weekSec == 1 ? StringIds.timeWeek : StringIds.timeWeeks;
    String weekLabel    = StringUtils.formatInt(weekSec) + " " + StringUtils.getResourceStringOrEmpty(context, suffix);

    return next > 0 ? weekLabel + " " + formatDuration(context, next) : weekLabel;
  }

  public final static String formatDateTime(final Context context, final Date date, final boolean includeTimezoneOffsetInfo, final boolean includeTime, final PlaceRecord time_cfg) {

    return formatDateTimeWithZone(context, date, includeTimezoneOffsetInfo, includeTime, false, time_cfg);
  }

  /**
   * time_cfg must be non-null because its offset is read unconditionally, while a null timestamp
   * returns an empty string. Both offsets are handled as milliseconds: they are added to
   * getTime(), and the configured one is later divided by 1000 and 60 to get minutes.
   */
  final static String formatDateTimeWithZone(final Context context, final Date timestamp, final boolean with_zone_info, final boolean include_time, final boolean medium_format, final PlaceRecord time_cfg) {

    if(timestamp == null) return "";

    int preferredTz                 = time_cfg.getTimezoneOffsetValue();
    int systemTz                    = DateUtil.currentZoneOffset(true);

    /* Shift the timestamp from the system zone into the configured zone */
    Date nested_date                = new Date(timestamp.getTime() + preferredTz - systemTz);

    String date_text;

    // medium_format picks the medium or short style; include_time picks between
    // DateUtil.formatTime and DateUtil.formatDateTime.
    if(medium_format) {

      if(!include_time) {

        date_text                   = DateUtil.formatTime(nested_date, DateFormat2.dfMedium);
      }
      else {

        date_text                   = DateUtil.formatDateTime(nested_date, DateFormat2.dfMedium, DateFormat2.dfMedium);
      }
    }
    else {

      if(!include_time) {

        date_text                   = DateUtil.formatTime(nested_date, DateFormat2.dfShort);
      }
      else {

        date_text                   = DateUtil.formatDateTime(nested_date, DateFormat2.dfShort, DateFormat2.dfShort);
      }
    }

    // The zone block is added only when requested and when the configured offset differs from the
    // system offset. Example 5400000 ms gives 90 minutes, which splits into 1 hour and 30 minutes,
    // giving "GMT+01:30". Example -12600000 ms gives -210 minutes, hours -3 and minutes 30, giving
    // "GMT-03:30".
    if(with_zone_info && systemTz != preferredTz) {

      // This part uses the unshifted timestamp, so it shows the device-local time next to the
      // converted one; the two are joined with a literal <br/> tag.
      String local_text             = DateUtil.formatDefault(timestamp) + " (" + StringUtils.getResourceStringOrEmpty(context, StringIds.localTimeLabel) + ")";
      long  raw_offset              = preferredTz / 1000 / 60;
      long sign                     = raw_offset / 60;
      String h_abs                  = "" + Math.abs(sign);
      // Left-pads the hour and minute parts with zeros to two digits.
      String h_padded               = StringUtils.repeat('0', 2 - h_abs.length()) + h_abs;
      String m_abs                  = "" + Math.abs(raw_offset - sign* 60);
      String m_padded               = StringUtils.repeat('0', 2 - m_abs.length()) + m_abs;
      String offset_text            = StringUtils.getResourceStringOrEmpty(context, StringIds.timeZoneLabel) + " / GMT"
                                      + (sign < 0 ? "-" : "+") + h_padded + ":" + m_padded;

      date_text                     = date_text + " (" + offset_text + ")" + " <br/>" + local_text;
    }

    return date_text;

  }

  /**
   * forWheel false adds the configured offset and subtracts the system offset at that date.
   * forWheel true applies the reverse shift. A null date yields null in the wheel direction and
   * uses the current time in the other. Example: configured offset +1 h and system offset +2 h
   * make a non-wheel result one hour earlier.
   */
  final static Date shiftDateByOffset(final Date date, final boolean forWheel, final PlaceRecord time_cfg) {

    if(forWheel && date == null) return null;

    int preferredTz       = time_cfg.getTimezoneOffsetValue();
    Date raw_date         = date != null ? date : new Date();
    return !forWheel ? new Date(raw_date.getTime() + preferredTz - DateUtil.getZoneOffset(raw_date, true)) :
                new Date(raw_date.getTime() - preferredTz + DateUtil.getZoneOffset(raw_date, true));
  }



  /**
   * A tree item backed by a Descriptor stored as its info base. Its rows and targets are built
   * once on first request and then reused.
   */
  public abstract static class DeviceGroup extends ItemBase<GroupNode, ItemNode, DeviceGroup> implements TreeItem {

    /**
     * Filled on the first loadChildren call; later calls return this list even if a different
     * container is passed.
     */
    private List<Item> cachedItems                        = null;
    /**
     * Wrapping the list in an AtomicReference lets a null result be cached: after the first call
     * the reference itself is non-null, so collectFromChain runs only once.
     */
    private AtomicReference<List<IndexPair>> cachedTargets = null;

    protected DeviceGroup(final PlaceRecord time_cfg, final ConnectSettings.AbstractEntry entry, final DeviceGroup.Descriptor descriptor) {
      super(time_cfg, entry, descriptor);
    }

    @SuppressLint("SwitchIntDef")
    private static final DeviceGroup.Descriptor createDescriptor(final int kind, final int subtype) {

      switch(kind) {
        case 1:
        case 2:
        case 3:
          return new TimedModeItem.TimedModeEntry(kind, subtype);
        case 20:
          return new NamedSession.NamedSessionFactory(kind, subtype);
        case 40:
          return new SettingsScreens.TemperatureOffsetItem.TemperatureOffsetData(kind, subtype);
        case 80:
          if(subtype == 7) {
            return new ReportSection.ReportSectionState(kind, subtype);
          }
          return new ExtendedSettingsGroup.Descriptor(kind, subtype);
        case 120:
        case 122:
          return new BarValueRenderer.BarValueRendererState(kind, subtype);
        case 140:
        case 141:
        case 142:
        case 145:
          return new DeviceSettingsGroup.Descriptor(kind, subtype, kind != 141);
        case 160:
          return new ChartItems.ChartRowDrawer.ChartRowState(kind, subtype);
        case 180:
          return new InfoFormats.SliderItem.SliderState(kind, subtype);
        case 200:
          return new InfoFormats.SliderItem.SliderState(kind, subtype);
        default:
          return new NodeSettingsGroup.Descriptor(kind, subtype);
      }
    }

    /**
     * The descriptor must read the node before createItem, so the group is built from the parsed
     * values.
     */
    public static final DeviceGroup fromNode(final SettingsProvider.ConnectConfig settings, final Node node, final PlaceRecord time_cfg) {

      // The descriptor type follows the kind of the resolved settings entry; the node itself
      // supplies only the document key and the subtype.
      ConnectSettings.AbstractEntry entry   = settings.getSettings().getDeviceKinds().resolveEntry(parseDocumentKey(node));
      int subtype                           = AlarmDeviceBase.getSubtype(node);
      DeviceGroup.Descriptor descriptor     = createDescriptor(entry.getKind(), subtype);
      descriptor.readAttributes(node);

      return descriptor.createItem(time_cfg, entry);
    }

    /**
     * The descriptor passed in is used as it is; its id only selects the settings entry.
     */
    public static final DeviceGroup fromSettings(final SettingsProvider.ConnectConfig settings, final DeviceGroup.Descriptor descriptor, final PlaceRecord time_cfg) {
      return descriptor.createItem(time_cfg, settings.getSettings().getDeviceKinds().resolveEntry(descriptor.id));
    }

    /**
     * Rows are filled only when there is no container or the container accepts this group. They
     * are greyed only when the state is permanently offline. The description row is appended in
     * every case, and the builder itself is returned as the list.
     */
    private final List<Item> buildItems(final ThreadSafeContextHost host, final TreeNode<?> container) {

      Item.ItemBuilder builder            = new Item.ItemBuilder();
      if(container == null || container.accepts(this))
        fillRows(host, builder, getSettings().state != OperatingState.osOffline4Ever);

      builder.addText(host, StringIds.descriptionLabel, getSettings().subtitle);

      return builder;
    }

    /**
     * The info base is cast directly, so a group whose info base is not a Descriptor fails here
     * with a ClassCastException.
     */
    protected DeviceGroup.Descriptor getSettings() {
      return (DeviceGroup.Descriptor) getInfoBase();
    }

    protected abstract void fillRows(ThreadSafeContextHost host, Item.ItemBuilder builder, boolean enabled);

    /**
     * Returns the state's title resource id, not a depth.
     */
    @Override
    public final int getDepth() {
      return getGroupStatus().getTitleRes();
    }

    /**
     * Returns the state's color resource id, not a child count.
     */
    @Override
    public final int getChildCount() {
      return getGroupStatus().getColorRes();
    }

    @Override
    public final List<Item> loadChildren(final ThreadSafeContextHost host, final TreeNode<?> container) {

      if(cachedItems == null)
        cachedItems                       = buildItems(host, container);

      return cachedItems;
    }

    /**
     * Creates a new key on each call from the descriptor id and the source field.
     */
    public final GroupKeys.Key getKey() {
      return new GroupKeys.Key(getSettings().id, source);
    }

    protected final List<IndexPair> getCachedTargets() {

      if(cachedTargets == null) {
        CollectionNode node               = this.items;
        cachedTargets                     = new AtomicReference<>(node == null ? null : IndexPair.collectFromChain((ItemNode) node));
      }

      return cachedTargets.get();
    }

    public final OperatingState getGroupStatus() {
      return getSettings().state;
    }

    /**
     * The firmware version the group reported, null when it sent none.
     */
    public final String getVersion() {
      return getSettings().getFirmware();
    }

    /**
     * Created either from kind and subtype or restored from a Parcel. createItem then turns it
     * into the matching concrete group.
     */
    public abstract static class Descriptor extends ItemBase.ItemInfo {

      protected Descriptor(final int kind, final int subtype) {
        super(kind, subtype);
      }

      protected Descriptor(final Parcel parcel) {
        super(parcel);
      }

      protected abstract DeviceGroup createItem(PlaceRecord time_cfg, ConnectSettings.AbstractEntry entry);

      /**
       * Reads the inherited footer field.
       */
      final String getFirmware() {
        return footer;
      }
    }
  }

  /**
   * Alarm device data whose messages are ProfileState objects. It keeps a document node, whose
   * owner supplies the time configuration, and a list of targets. The static factories wrap it in
   * a concrete Device subclass chosen by the entry kind.
   */
  static public final class DeviceWithStatus extends AlarmDeviceBase<ProfileState> {

    /**
     * Handed to the base constructor so that ProfileState messages can be restored from a Parcel.
     */
    private static final Converter<Parcel, ProfileState> PARCEL_CREATOR
                                                        = parcel -> readFromParcel(parcel);

    private final DocumentNode deviceInfo;

    private final List<IndexPair> targets;

    /**
     * Builds the device without a parcel, using the node's subtype as the status, and only then
     * lets parseXmlNode fill it from the XML.
     */
    public static final Device<? extends DeviceWithStatus> createFromXml(final Context context
                                                                  ,          final Node node
                                                                  ,          final int deviceType
                                                                  ,          final ConnectSettings.AbstractEntry descriptor
                                                                  ,          final String touch
                                                                  ,          final DocumentNode meta
                                                                  ,          final List<IndexPair> monitor_ids
                                                                  ,          final AtomicReference<KeyedList> red_fan_fuel_tank_lookup) {

      Device device = createDeviceByType(null, deviceType, descriptor, touch, AlarmDeviceBase.getSubtype(node), meta, monitor_ids, red_fan_fuel_tank_lookup);
      AlarmDeviceBase.parseXmlNode(context, device, node);

      return device;
    }

    /**
     * The DeviceWithStatus instance is built first from the same parcel, so it reads its fields
     * before the wrapper's constructor reads the rest. writeToParcel has to keep that order.
     */
    private static final Device<? extends DeviceWithStatus> createDeviceByType(final Parcel xml_parcel
                                                                  ,          final int deviceType
                                                                  ,          final ConnectSettings.AbstractEntry descriptor
                                                                  ,          final String touch
                                                                  ,          final int status
                                                                  ,          final DocumentNode meta
                                                                  ,          final List<IndexPair> monitor_ids
                                                                  ,          final AtomicReference<KeyedList> red_fan_fuel_tank_lookup) {

      int rawDescId                    = descriptor.getKind();
      DeviceWithStatus instance        = new DeviceWithStatus(xml_parcel, descriptor, touch, status, meta, monitor_ids);

      switch(rawDescId) {
          case 1:
              {
                return new BaseTankController.WideVariant(xml_parcel, instance);
              }
          case 2:
              {
                return new BaseTankController.StandardVariant(xml_parcel, instance);
              }
          case 3:
              {
                return new BaseTankController.CompactVariant(xml_parcel, instance);
              }
          case 4:
            {
              // Kind 4 gets false only when deviceType is 5.
              return new DualModeItem.HygieneCycleItem(xml_parcel, instance, deviceType != 5);
            }
          case 5:
              {
                return new DeviceInfoSection(xml_parcel, instance);
              }
          case 20:
              {
                return new CalendarSettings(xml_parcel, instance);
              }
          case 40:
              {
                return new SettingsScreens.GroupSetting(xml_parcel, instance);
              }
          case 80:
            {
              // Status 7 is the only value that selects the alarm variant for kind 80.
              return status == 7 ? new HvaAlarmItem(xml_parcel, instance)
                  : new ExtendedSettingsPage(xml_parcel, instance);
            }
          case 100:
            {
              // All kind-100 devices built with the same reference share one KeyedList; the first
              // such device creates and stores it. The reference must be non-null for this kind.
              KeyedList fuelTankPrecomputedData     = red_fan_fuel_tank_lookup.get();

              if(fuelTankPrecomputedData == null) {

                fuelTankPrecomputedData             = new KeyedList();

                red_fan_fuel_tank_lookup.set(fuelTankPrecomputedData);
              }

              return new FuelTankWidget(xml_parcel, instance, fuelTankPrecomputedData);
            }
          case 120:
          case 122:
            {
              return new DataSetItem(xml_parcel, instance);
            }
          case 140:
          case 141:
          case 142:
          case 145:
          {
            return new DeviceSettingsItem(xml_parcel, instance, rawDescId != 141);
          }
          case 160:
            {
              return new ChartItems.SetChartItem(xml_parcel, instance);
            }
          case 180:
            {
              return new InfoFormats.ButtonPanel(xml_parcel, instance);
            }
          case 200:
            {
              return new InfoFormats.SummaryPanel(xml_parcel, instance);
            }
          case 60:
          case 61:
          case 62:
          case 63:
            {
              // The two flags give kind 60 true/false, kind 61 false/true, and kinds 62 and 63
              // true/true.
              return new DualModeItem.HygieneAlarmItem(xml_parcel, instance, rawDescId != 61, rawDescId != 60);
            }
          default:
      }

      // Every kind not matched above, including a fall-through from default, gets a
      // NodeSettingsPage.
      return new NodeSettingsPage(xml_parcel, instance);
    }

    public static final Device<? extends DeviceWithStatus> createFromParcel(final Parcel xml_parcel
                                                                  ,          final int deviceType
                                                                  ,          final ConnectSettings.AbstractEntry descriptor
                                                                  ,          final String touch
                                                                  ,          final DocumentNode meta
                                                                  ,          final List<IndexPair> monitor_ids
                                                                  ,          final AtomicReference<KeyedList> red_fan_fuel_tank_lookup) {

      // The first int in the parcel is used as the status argument; writeToParcel writes the
      // selected data's alarm id in that position.
      return createDeviceByType(xml_parcel, deviceType, descriptor, touch, ParcelUtils.readInt(xml_parcel), meta, monitor_ids, red_fan_fuel_tank_lookup);
    }

    @Override
    protected final boolean isPermanentlyOffline() {
      return this.osType == OperatingState.osOffline4Ever;
    }

    @Override
    public final List<IndexPair> getTargets() {
      return this.targets;
    }

    /**
     * Resolves the alarm id through the alarm catalog.
     */
    @Override
    protected final int getEntryCount() {
      return this.alarmCatalog.resolveValue(this.alarmId);
    }

    /**
     * A null parcel means the fields come from XML parsing afterwards rather than from the parcel.
     */
    private DeviceWithStatus(final Parcel xml_parcel, final ConnectSettings.AbstractEntry descriptor, final String touchpoint, final int status, final DocumentNode meta, final List<IndexPair> monitor_ids) {
      super(xml_parcel, PARCEL_CREATOR, descriptor, touchpoint, status);
      this.deviceInfo = meta;
      this.targets    = monitor_ids;
    }

    @Override
    protected final ProfileState createAlarmMessage(final boolean plain) {
      return new ProfileState(plain);
    }

    private static final ProfileState readFromParcel(final Parcel xml_parcel) {
      return new ProfileState(xml_parcel);
    }

    /**
     * Writes the alarm id first, then the selected data, then the device, matching the read order
     * of createFromParcel and the constructors.
     */
    public static final void writeToParcel(final Parcel out, final DeviceBase<? extends AlarmDeviceBase> device) {

      ParcelUtils.writeInt(out, device.getSelected().getAlarmId());
      device.getSelected().writeParcel(out);
      device.writeParcel(out);
    }

    final ProfileState getConfig() {return this.message;}

    final int getSequence() {return this.sourceOrder;}

    /**
     * deviceInfo must be non-null for any date method below, because each one reads its owner.
     */
    final PlaceRecord getTimeConfig() {
      return this.deviceInfo.getOwner();
    }

    /**
     * Shifts the current time from the system zone into the configured zone.
     */
    public final Date getStartDate() {

      return getDateOrNow(getTimeConfig());
    }

    /**
     * to_local true applies the reverse shift and returns null for a null date; false treats a
     * null date as now.
     */
    public final Date adjustDateFor(final Date adjustableDate, final boolean to_local) {
      return adjustDate(getTimeConfig(), adjustableDate, to_local);
    }

    /**
     * Reads the current time again and adds 86400000 ms, which is 24 hours, so start and end come
     * from two separate reads of the clock.
     */
    public final Date getEndDate() {

      Date date = getDateOrNow(getTimeConfig());

      return new Date(date.getTime() + 86400000L);
    }

    private final static Date adjustDate(final PlaceRecord time_cfg, final Date date, final boolean for_editing_time) {
      return shiftDateByOffset(date, for_editing_time, time_cfg);
    }

    private final static Date getDateOrNow(final PlaceRecord time_cfg) {

      Date date = adjustDate(time_cfg, new Date(), false);

      return date == null ? new Date() : date;
    }

    public final Date getValidDate() {
      return this.date;
    }

    /**
     * Short style with the time included and no zone suffix; a null date gives an empty string.
     */
    final public String formatValidDate(final Context context) {
      return formatDateTimeWithZone(context, this.date, false, true /* with time */, false, getTimeConfig());
    }

    @Override
    public final int getStatusCode() {return this.osType.getTitleRes();}

    @Override
    public final int getStatusLevel() {return this.osType.getColorRes();}

    /**
     * Single state means exactly 1; any nonzero flag value counts as extra state.
     */
    final public boolean isSingleState() {return this.statusFlags == 1;}

    final public boolean hasExtraState() {return this.statusFlags != 0;}

    final public OperatingState getStatus() {return this.osType;}

    final public DocumentNode getDeviceInfo() {return this.deviceInfo;}

    /**
     * Needs the base visibility check to pass and the state to be something other than offline,
     * permanently offline or unknown.
     */
    @Override
    protected final boolean isVisibleFor(final ThreadSafeContextHost host, final ManagedRequest request) {

      if(super.isVisibleFor(host, request)) {

        switch(this.osType) {
          case osOffline:
          case osOffline4Ever:
          case osUnknown:
            break;
          default:
            return true;
        }
      }

      return false;
    }
  }

  /**
   * Overview entry with a timestamp. It is never permanently offline, has no targets and reports a
   * fixed status text with the permanently-offline color.
   */
  public final static class DeviceOverviewInfo extends DatedItem {

    private DeviceOverviewInfo(final Parcel xml_parcel, final ConnectSettings.ItemBase xml_tag) {
      super(xml_parcel, xml_tag);
    }

    @Override
    protected final boolean isPermanentlyOffline() {
      return false;
    }

    @Override
    public final List<IndexPair> getTargets() {
      return null;
    }

    /**
     * Returns the owner's title resource, not a catalog count.
     */
    @Override
    protected final int getEntryCount() {
      return owner.getTitle();
    }

    public final Date getDate() {return this.timestamp;}

    /**
     * An empty formatted string is returned as null, so callers see null rather than "".
     */
    public final String formatDate(final Context context) {

      Date date = getDate();

      String result = DateUtil.formatDateTime(date, DateFormat2.dfShort, DateFormat2.dfShort);

      return StringUtils.isEmpty(result) ? null : result;
    }

    /**
     * Filters by serial number only; every other criterion is passed as null.
     */
    final int countMatches() {
      return this.owner.resolveFilter(null, null, this.serialNumber, null, null, null);
    }

    @Override
    public final int getStatusCode() {return StringIds.overviewStatusText;}

    @Override
    public final int getStatusLevel() {return OperatingState.osOffline4Ever.getColorRes();}

    /**
     * The kind comes from the tag id. Kinds not listed return null, so callers must handle a null
     * device; kind 38 is the only one built with false.
     */
    @SuppressLint("SwitchIntDef")
    public static final Device<? extends DeviceOverviewInfo> createDeviceFromParcel(final
        Parcel xml_parcel, final ConnectSettings.ItemBase xml_tag) {
      int kind = xml_tag.getId();
      switch(kind) {
          case 34:
          case 43:
          {
            return new OverviewSettingsItem(xml_parcel, new DeviceOverviewInfo(xml_parcel, xml_tag));
          }
          case 35:
          case 38:
          case 39:
          case 42:
          {
            return new TypedPageState(xml_parcel, new DeviceOverviewInfo(xml_parcel, xml_tag), kind != 38);
          }
          case 36:
            {
              return new SettingsScreens.ActionSetting(xml_parcel, new DeviceOverviewInfo(xml_parcel, xml_tag));
            }
          case 37:
            {
              return new ChartItems.ChartItemVariant(xml_parcel, new DeviceOverviewInfo(xml_parcel, xml_tag));
            }
          case 44:
            {
              return new InfoFormats.SecondaryPanel(xml_parcel, new DeviceOverviewInfo(xml_parcel, xml_tag));
            }
          default:
      }

      return null;
    }

    /**
     * Unlike DeviceWithStatus.writeToParcel, no leading int is written here: only the selected
     * data and then the device.
     */
    public final static void writeDeviceToParcel(final Parcel out, final Device<? extends DeviceOverviewInfo> overviewInfo) {

      overviewInfo.getSelected().writeParcel(out);
      overviewInfo.writeParcel(out);
    }

  }

  /**
   * Base for the data object a Device wraps. getTitle returns the version field and getDescription
   * returns the serial number.
   */
  public static abstract class BaseDeviceState extends BaseDeviceInfo {

    private ValueSink listener      = null;

    protected abstract boolean isPermanentlyOffline();
    public    abstract List<IndexPair> getTargets();
    protected abstract int getEntryCount();

    public final String getTitle() {return this.version;}

    public final String getDescription() {return this.serialNumber;}

    public abstract int getStatusCode();
    public abstract int getStatusLevel();

    /**
     * Ignores its argument and passes itself to the listener, if one is attached.
     */
    @Override
    public final void accept(final Object someone) {
      if(this.listener != null) {
        this.listener.accept(this);
      }
    }

    protected BaseDeviceState(final Parcel xml_parcel) {
      super(xml_parcel);
    }

    @Override
    public final void attach(final ValueSink listener) {this.listener = listener;}

    /**
     * For a TripSummary request the result depends on whether the secondary record's role is
     * satisfied; any other request is visible.
     */
    protected boolean isVisibleFor(final ThreadSafeContextHost host, final ManagedRequest request) {

      if( request instanceof TripSummary) {
        return ((TripSummary)request).getSecondaryRecord().getRole(host).isSatisfied();
      }
      else {
        return true;
      }
    }
  }

  /**
   * Wraps a data object and supplies the rows, detail layouts and status summaries built from it.
   * Rows are cached after the first load unless the device is a ConnectionHost.
   */
  public static abstract class Device<GeneralData extends BaseDeviceState> extends DeviceBase<GeneralData> implements SelectableView<GeneralData> {

    private ValueSink listener;
    /**
     * ConnectionHost subclasses bypass this cache and rebuild their rows on every loadChildren
     * call.
     */
    private List<Item> cachedRows = null;

    protected Device(final Parcel xml_parcel, final GeneralData g_data) {
        super(xml_parcel, g_data);
      }

    final static Text iconFromResId(final int i) {return new StringOrResText().withResId(i);}

    /**
     * Looks up a resource by name; when none is found (id 0), the name itself is shown as literal
     * text.
     */
    private final static Text iconFromName(final Context context, final String name) {

      int resId = StringUtils.getResourceId(context, name);

      return resId != 0 ? iconFromResId(resId) : new StringOrResText().withText(name);
    }
    public final static Text iconFromResIdOrNull(final int resId) {return resId != 0 ? iconFromResId(resId) : null;}
    /**
     * Returns null when the name has no resource, rather than falling back to text.
     */
    private final static Text iconFromStringRes(final Context context, final String resName) {return iconFromResIdOrNull(StringUtils.getResourceId(context, resName));}

    private final List<Item> buildRows(final ThreadSafeContextHost host, final TreeNode<?> container) {

      Item.ItemBuilder builder            = new Item.ItemBuilder();
      // The flag passed is false for a read-only device. The description row is always added.
      if((container == null || container.accepts(this)))
        fillRowsInternal(host, builder, !this.isReadOnly());

      builder.addText(host, StringIds.descriptionLabel, this.data.getDescription());

      return builder;
    }

    @Override
    public final List<Item> loadChildren(final ThreadSafeContextHost host, final TreeNode<?> container) {

      if(cachedRows == null || this instanceof ConnectionHost)
        cachedRows                          = buildRows(host, container);

      return cachedRows;
    }

    @Override
    public boolean isReadOnly() {
      return this.data.isPermanentlyOffline();
    }

    /**
     * The inherited handling runs first and this device's own listener is notified after it.
     */
    @Override
    public final void accept(final Object someone) {

      super.accept(someone);

      if(this.listener != null) {
        this.listener.accept(this);
      }
    }

    @Override
    public final void bindOverview(final
    UiScDevicesOvInfosView view, final UiInfoableButtonView.InfoClickListener listener) {
      view.setDevice(this, listener);
    }

    public boolean isSelectable() {
      return false;
    }

    /**
     * The state of the optional feature the device offers next to its values; none by default.
     */
    public Object getFeatureState() {
      return null;
    }

    /**
     * The title comes from the overview date, which may be null. Extra details are added before
     * the subclass's own details.
     */
    public final static Layout2.LayoutBuilder buildDetailsFor(final AppContext context, final Device<? extends DeviceOverviewInfo> device) {

      Layout2.LayoutBuilder result              = new Layout2.LayoutBuilder(null);

      result.setTitle(device.data.formatDate(context.getAppContext()));

      device.fillExtraDetails(context, result);
      device.fillDetailsInternal(context, result);

      return result;
    }

    /**
     * The title is set only when empty. When a collection builds its details, the first device's
     * valid date therefore stays the title. A permanently offline device without extra info gets
     * an offline header, description and entry count in place of its detailed section.
     */
    public static final void fillDetails(final AppContext appContext, final Device<? extends DeviceWithStatus> device, final Layout2.LayoutBuilder builder) {

      final Context uiContext                   = appContext.getAppContext();

      if(builder.getTitle() == null)
        builder.setTitle(device.data.formatValidDate(uiContext));

      addMainInfo(appContext, builder, device);

      device.fillExtraDetails(appContext, builder);

      if(device.data.getStatus() == OperatingState.osOffline4Ever && !device.hasExtraInfo())
        builder.addSpacing(StringIds.offlineHeader).
                 addText(appContext, StringIds.offlineDescriptionLabel, device.data.getDescription()).
                 addFieldRes(appContext, StringIds.offlineCountLabel, device.data.getEntryCount());
      else
        device.fillDetailsInternal(appContext, builder);
    }

    protected void fillExtraDetails(final AppContext context, final Layout2.LayoutBuilder builder) {

    }

    protected abstract void fillDetailsInternal(final AppContext context, final Layout2.LayoutBuilder builder);

    /**
     * The summary is added only when there is one and the config's date is not older than two
     * days.
     */
    private final static void addMainInfo(final AppContext context, final Layout2.LayoutBuilder builder, final Device<? extends DeviceWithStatus> device) {
      final ItemSummary mainInfo                = createInfoForState(device, device.data, context.getAppContext(), true, false);
      if(mainInfo == null) return;

      final ProfileState config           = device.getSelected().getConfig();
      if(!DateUtil.isOlderThanDays(config == null ? null : config.getDateOrFallback(true), 2)) {
        builder.addLabelled(context, mainInfo);
      }
    }

    @Override
    public final int getDepth() {

      return this.data.getStatusCode();
    }

    protected boolean hasExtraInfo() {

      return false;
    }

    @Override
    public final int getChildCount() {
      return this.data.getStatusLevel();
    }

    protected abstract void fillRowsInternal(ThreadSafeContextHost host, Item.ItemBuilder builder, boolean greyed_out);

    /**
     * Example: for input id "X1", main gives "HintReasonX1" and otherwise "AlmReasonX1".
     * createStatusInfo passes the ok flag as main.
     */
    protected String buildReasonKey(final boolean main, final String input_id) {

      return main ? "HintReason" + input_id : "AlmReason"   + input_id;
    }

    /**
     * Only the main case appends the id; otherwise the bare key is returned.
     */
    protected String buildRemedyKey(final boolean main, final String input_id) {

      return main ? "AlmRemedyByInternet"  + input_id : "AlmRemedyByInternet";
    }

    @Override
    public final void attach(final ValueSink listener) {this.listener = listener;}

    /**
     * True only for DeviceWithStatus data whose state needs attention and whose config exists, has
     * a non-empty non-summary value and is itself enabled.
     */
    @Override
    public final boolean isEnabled() {

      boolean enabled                       = (this.data instanceof DeviceWithStatus) && ((DeviceWithStatus)this.data).getStatus().needsAttention();

      if(enabled) {

        ProfileState config                 = ((DeviceWithStatus)this.data).getConfig();

        enabled                             = config != null && StringUtils.isNotEmpty(config.resolveValue(false)) && config.isEnabled();
      }

      return enabled;
    }

    protected boolean hasRemedy() {
      return true;
    }

    /**
     * Gives a summary only for states that need attention, built from the non-summary values and a
     * medium-format date.
     */
    @Override
    public final ItemSummary createAdapter(final Context context) {
      return this.data instanceof DeviceWithStatus && ((DeviceWithStatus)this.data).getStatus().needsAttention() ? createInfoForState(this, (DeviceWithStatus)this.data, context, false, true) : null;
    }

    @Override
    public boolean canHandle(final ThreadSafeContextHost host, final ManagedRequest request) {
      return this.data.isVisibleFor(host, request);
    }

    @Override
    public final GeneralData getSelected() {return super.getSelected();}

    /**
     * Returns null when there is no config or the chosen status text is empty. from_summary
     * selects which value, flag and date the config supplies, and the date is formatted in the
     * device's configured zone without a zone suffix.
     */
    private final static ItemSummary createInfoForState(final Device<?> node, final DeviceWithStatus device, final Context context, final boolean from_summary, final boolean mediumFormat) {

      final ProfileState config                         = device.getConfig();
      if(config == null) return null;

      final String status                               = config.resolveValue(from_summary);

      if(StringUtils.isNotEmpty(status)) {

        final boolean ok                                = config.hasFlag(from_summary, device.getStatus());

        final Date date                                 = config.getDateOrFallback(from_summary);

        return node.createStatusInfo(context, ok, status, date != null ? formatDateTimeWithZone(context, date, false, true /* with time */, mediumFormat, device.getTimeConfig()) : null);
      }

      return null;
    }

    /**
     * The reason falls back to literal text when no resource matches, while a missing remedy
     * leaves remedy_text null. A remedy is offered only for a state that is not ok and when
     * hasRemedy returns true, which is the default.
     */
    protected ItemSummary createStatusInfo(final Context context, final boolean ok, final String status, final String date) {

      final Text reason                                 = iconFromName(context, buildReasonKey(ok, status));
      final Text remedy                                 = iconFromStringRes(context, buildRemedyKey(ok, status));

      final boolean remedy_available                    = !ok && hasRemedy();

      final CompositeText reason_text                      = new CompositeText().addItem(reason);
      final CompositeText remedy_text                      = remedy == null ? null : new CompositeText().addItem(remedy);

      return new ItemSummary(ok, null, reason_text, remedy_text, remedy_available, date, true);
    }
  }

  /**
   * The primary device is chosen once at construction. The list must not be empty: for an empty
   * list findPrimaryIndex returns 0, and data.get(0) throws.
   */
  protected abstract static class PrimaryDeviceList<DeviceType extends Device<? extends DeviceWithStatus>> extends DeviceCollection<DeviceType> {

    protected final DeviceType primary;

    PrimaryDeviceList(final List<? extends DeviceType> data) {

      super(data);

      primary                                 = data.get(findPrimaryIndex(data));
    }

    /**
     * Compares by identity, so only the primary device is accepted.
     */
    @Override
    public final boolean accepts(final TreeItem myChild) {
      return primary == myChild;
    }

    @Override
    public final boolean isEnabled() {return this.primary.isEnabled();}

    /**
     * Writes only the primary device's XML.
     */
    @Override
    public final void writeXml(final XmlUtils.XmlBuilder builder, final Node node) {
      AlarmDeviceBase.appendDeviceXml(primary, builder, node);
    }

    @Override
    public final ItemSummary createAdapter(final Context context) {return this.primary.createAdapter(context);}

  }

  public static abstract class DeviceCollection<DeviceType extends Device<? extends DeviceWithStatus>>
                                                                                                                                                                                          extends DeviceListHolder<DeviceType>
                                                                                                                                                                                          implements DeviceView, TreeNode<DeviceType> {

    DeviceCollection(final List<? extends DeviceType> data) {
      super(data);
    }

    /**
     * An empty list, or one whose size does not match the descriptor's expected amount, gives a
     * plain list wrapper, and a single device gives a single wrapper. Kinds 10, 13, 14, 17 and 18
     * are combined only when every device is a BaseTankController; they otherwise fall through to
     * the list wrapper.
     */
    @SuppressLint("SwitchIntDef")
    public final static DeviceCollection<?> createDeviceCollection(final ConnectSettings.ItemBase device_collection_descriptor, final List<? extends Device<? extends DeviceWithStatus>> xml_nodes) {

      final int count                                   = xml_nodes.size();
      final int itemCount                               = device_collection_descriptor.getInCollectionAmount();

      if(count <= 0 || itemCount != count) return new NodeSettingsPage.NodeListWrapper(xml_nodes);

      if(count == 1) {
        return new NodeSettingsPage.NodeSingleWrapper(xml_nodes);
      }

      int kind2 = device_collection_descriptor.getId();

      switch (kind2) {
        case 10:
        case 13:
        case 14:
        case 17:
        case 18:
          if(allInstancesOf(xml_nodes, BaseTankController.class)) {
            return new CombinedSettings((List) xml_nodes);
          }
          default:
      }

      return new NodeSettingsPage.NodeListWrapper(xml_nodes);
    }

    /**
     * Returns true for an empty iterable.
     */
    private final static boolean allInstancesOf(final Iterable<? extends Device<?>> items, final Class<?> clazz) {

      for(Device item : items) {
        if(!clazz.isInstance(item))  return false;
      }

      return true;
    }

    /**
     * Chooses the device with the lowest sequence; on ties the earliest one wins, because the
     * comparison is strict. Example sequences [3, 1, 1] give index 1.
     */
    final static int findPrimaryIndex(final List<? extends Device<? extends DeviceWithStatus>> nodes) {

      Device<? extends DeviceWithStatus> candidate       = null;
      for(Device<? extends DeviceWithStatus> node : nodes) {
        if(candidate == null || node.getSelected().getSequence() < candidate.getSelected().getSequence()) {
          candidate                                       = node;
        }
      }

      return Math.max(nodes.indexOf(candidate), 0);
    }

    @Override
    public final boolean isReadOnly() {

      // An empty collection counts as read-only; otherwise one read-only child is enough.
      if(devices.isEmpty()) return true;

      for(final DeviceType child : devices) {

        if(child.isReadOnly()) return true;
      }

      return false;
    }

    @Override
    public final void bindOverview(final UiScDevicesOvInfosView view, final UiInfoableButtonView.InfoClickListener listener) {
      view.setDevices(this, listener);
    }

    /**
     * An empty collection handles nothing; otherwise every child must handle the request.
     */
    @Override
    public final boolean canHandle(final ThreadSafeContextHost host, final ManagedRequest request) {
      if(devices.isEmpty()) return false;

      for(final DeviceType child : devices) {

        if(!child.canHandle(host, request)) return false;
      }

      return true;
    }

    @Override
    public final List<? extends DeviceType> getChildren() {
      return this.devices;
    }

    public abstract void writeXml(final XmlUtils.XmlBuilder builder, final Node xmlNode);

    /**
     * The guard is checked before each device, so cancellation takes effect between devices. A
     * blank entry separates consecutive devices.
     */
    public final Layout2.LayoutBuilder buildDetails(final ApiCaller caller, final AppContext appContext, final UserAccount currentUser) throws InterruptedException {

      final Layout2.LayoutBuilder builder           = new Layout2.LayoutBuilder(currentUser);

      final int count                               = devices.size();
      for(int i = 0; i < count; i ++) {

        ApiCaller.Guard.check(caller);

        if(i > 0) {
          builder.addBlank();
        }

        Device.fillDetails(appContext, devices.get(i), builder);
      }

      return builder;
    }

    public abstract DeviceView asDeviceCollection();

    /**
     * Each device gets the same listener, replacing any listener it had before.
     */
    public final void setListenerForAll(final ValueSink listener) {

      for(final Device device : this.devices) {
        device.attach(listener);
      }
    }
  }

  /**
   * A primary-device list that records its size at construction and acts as its own device view.
   */
  public static abstract class DeviceList<DeviceType extends Device<? extends DeviceWithStatus>> extends PrimaryDeviceList<DeviceType> {

    protected final int itemCount;

    DeviceList(final List<? extends DeviceType> data) {

      super(data);

      this.itemCount                                  = data.size();
    }

    @Override
    public final DeviceView asDeviceCollection() {return this;}

  }

}
