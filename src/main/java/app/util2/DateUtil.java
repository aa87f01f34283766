/*
 * Static helpers that convert between Date, epoch milliseconds and calendar fields, build and
 * apply date formats, parse and print zone offsets, and read the device's 12/24-hour setting.
 * There are two kinds of format. Fixed-pattern SimpleDateFormat instances (createFormat,
 * compactFormat, dottedFormat) use English and UTC, so the same instant always gives the same
 * text. Style formats from java.text.DateFormat use the style levels that DateFormat2.find
 * resolves and are meant for display. Each fixed-pattern format is built fresh on every call, so
 * none is shared between threads. Field extraction uses one Calendar per call, in UTC or the
 * default zone, and writes only the holders the caller passes non-null. Zone offsets are read from
 * TimeZone.getDefault() at call time.
 */
package app.util2;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import app.util.Assertions;
import app.util3.DateFormat2;
import app.util3.NumberHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public final class DateUtil {
    /**
     * Passed as the first argument to Assertions.expectNotSame when parseDate reports a failed
     * parse.
     */
    private static final String tag = "i";

    // =============================================================================================

    public static final int getZoneOffset(final Date date, boolean includeDst) {
        // Gives the offset of the default zone from UTC at the date's instant, in milliseconds.
        // With includeDst, the daylight-saving shift in force at that instant is included. The
        // date must not be null.
        return zoneOffsetAt(date.getTime(), includeDst);
    }

    public static final long toMillis(final Date date) {
        // A null date maps to 0, the epoch, rather than throwing.
        if (date != null) {
            return date.getTime();
        }
        return 0;
    }

    private static final String padZero(long value) {
        // Pads single digits to two characters, so 7 becomes "07" while 12 stays "12".
        // formatTimeOfDay uses it for hours and minutes.
        return (value < 10 ? "0" : "") + value;
    }

    // =============================================================================================
    // utcCalendar
    // =============================================================================================

    public static final Calendar utcCalendar() {
        // Returns a new UTC Calendar, set to the current instant, on each call. fromFields and
        // extractFields change it, so each caller gets its own.
        return Calendar.getInstance(utcTimeZone());
    }

    // =============================================================================================
    // extractTime
    // =============================================================================================

    public static final void extractTime(final Date date,
                                         final AtomicInteger out_hourOfDay, // 0..23
                                         final AtomicInteger out_minute, // 0..59
                                         final AtomicInteger out_second) { // 0..59
        // Always reads in UTC through extractDateTime. The null holders tell setAtomicField to
        // skip the date and millisecond fields.
        extractDateTime(date, null, null, null, out_hourOfDay, out_minute, out_second, null);
    }

    // =============================================================================================
    // extractDateTime
    // =============================================================================================

    public static final void extractDateTime(final Date date,
                                             final AtomicInteger out_year, // YYYY
                                             final AtomicInteger out_month1, // 0..11 (+1)!
                                             final AtomicInteger out_day,
                                             final AtomicInteger out_hourOfDay, // 0..23
                                             final AtomicInteger out_minute, // 0..59
                                             final AtomicInteger out_second, // 0..59
                                             final AtomicInteger out_millis) { // 0..999
        // Fixes utc to true, so the fields describe UTC wall time, not the device zone.
        extractFields(true, date, out_year, out_month1, out_day, out_hourOfDay, out_minute, out_second, out_millis);
    }

    public static final TimeZone utcTimeZone() {
        // Looked up by ID on each call. The fixed-pattern formats and utcCalendar use it so that
        // their output does not depend on the device zone.
        return TimeZone.getTimeZone("UTC");
    }

    private static final void setAtomicField(final Calendar calendar,
                                             final AtomicInteger out_value,
                                             final int calField) {
        // A null holder means the caller does not want this field. Skipping it lets one extraction
        // serve callers that need only some of the fields.
        if (calendar != null && out_value != null) {
            out_value.set(calendar.get(calField));
        }
    }

    private static final void setIntField(final Calendar calendar,
                                          final NumberHolder out_value,
                                          final int calField) {
        // Same rule as setAtomicField, for the NumberHolder outputs used by extractFieldsTo.
        if (calendar != null && out_value != null) {
            out_value.setNumber(calendar.get(calField));
        }
    }

    public static final boolean isOlderThanDays(Date date, int days) {
        // Age limit in whole days only; every smaller unit is passed as zero.
        return isOlderThan(date, days, 0, 0, 0, 0);
    }

    public static final boolean isOlderThan(Date date,
                                            int days_older,
                                            int hours_older,
                                            int minutes_older,
                                            int seconds_older,
                                            int millis_older) {
        // Each unit is widened to long before multiplying, so large day counts do not overflow
        // int. Example: 1 day and 2 hours gives 86400000 + 7200000 = 93600000 ms.
        return isOlderThanMillis(date, days_older * 24L * 60 * 60 * 1000 + hours_older * 60L * 60 * 1000 + minutes_older * 60L * 1000 + seconds_older * 1000L + millis_older);
    }

    // =============================================================================================
    // isOlderThanMillis
    // =============================================================================================

    public static final boolean isOlderThanMillis(Date date, long millis) {
        // Compares the wall-clock age with the limit, and an age exactly equal to millis counts as
        // older. A null date is never older. A future date has a negative age, so it passes only a
        // negative limit.
        return date != null && (new Date().getTime() - date.getTime()) >= millis;
    }

    // =============================================================================================
    public static final boolean uses12HourFormat(Context context) {
        // True only when a context is given and the device is not set to 24-hour time. A null
        // context yields false, so formatTimeOfDay falls back to 24-hour output.
        return context != null && !DateFormat.is24HourFormat(context);
    }

    public static final Date parseDate(java.text.DateFormat df, String value) {
        // Returns null for a null format, an empty value, or text that does not parse. On a parse
        // failure the exception is printed and handed to Assertions.expectNotSame before null is
        // returned.
        if (df != null && StringUtils.isNotEmpty(value)) {
            try {
                return df.parse(value);
            }
            catch (ParseException ex) {
                ex.printStackTrace();
                Assertions.expectNotSame(tag, ex);
            }
        }
        return null;
    }

    public static final String formatDate(Date date, DateFormat2 df2) {
        // Formats the date part only, in the default zone, at the style level DateFormat2.find
        // resolves for df2. A null date gives an empty string.
        return formatDateWithStyle(date, df2, false);
    }

    public static final String formatDateWithStyle(Date date, DateFormat2 df2, boolean utc) {
        // With utc set, prints the calendar day in UTC, which can differ from the local day near
        // midnight.
        return formatOrEmpty(dateFormat(df2, utc), date);
    }

    public static final String formatDefault(final Date date) {
        // Passes null for both styles and leaves the choice of levels to DateFormat2.find. Output
        // uses the default zone and locale.
        return formatDateTime(date, null, null);
    }

    public static final String formatDateTime(Date date, DateFormat2 df2_date, DateFormat2 df2_time) {
        // dateTimeFormat has no UTC option, so this always prints in the default zone.
        return formatOrEmpty(dateTimeFormat(df2_date, df2_time), date);
    }

    public static final String formatTime(Date date, DateFormat2 df2) {
        // Formats the time part only, in the default zone.
        return formatTimeWithStyle(date, df2, false);
    }

    public static final String formatTimeWithStyle(Date date, DateFormat2 df2, boolean utc) {
        // With utc false the time is shown in the default zone; with true it is UTC wall time.
        return formatOrEmpty(timeFormat(df2, utc), date);
    }

    // =============================================================================================
    // fromHms
    // =============================================================================================

    public static final Date fromHms(int hour,
                                     int minute,
                                     int second) {
        // Builds an instant on the epoch day, so formatting it in UTC shows the given time of day.
        // Example: 1, 30, 0 gives 3600000 + 1800000 = 5400000 ms. Values are not bounded, so 25
        // hours lands on the following day.
        return new Date((hour * 60 * 60 * 1000L) + (minute * 60 * 1000L) + (second * 1000L)); // UTC
    }

    // =============================================================================================
    // fromFields
    // =============================================================================================

    public static final Date fromFields(int year,
                                        int month1,
                                        int date,
                                        int hourOfDay,
                                        int minute,
                                        int second,
                                        int millis) {
        // Starts from the current instant in UTC. Every field from YEAR to MILLISECOND is then
        // overwritten, so nothing of the current time remains in the result.
        final Calendar calendar = utcCalendar();
        calendar.set(Calendar.YEAR, year);
        // Calendar.MONTH counts January as 0, and month1 is passed through unchanged, so callers
        // must give 0..11 here.
        calendar.set(Calendar.MONTH, month1);
        calendar.set(Calendar.DATE, date);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millis);
        // A lenient Calendar, the default, rolls overflowing fields into the next unit. For
        // example, day 32 of a 31-day month becomes day 1 of the following month.
        return calendar.getTime();
    }

    // =============================================================================================
    // createFormat
    // =============================================================================================

    public static final SimpleDateFormat createFormat(final String pattern) {
        // The English locale keeps month and day names fixed whatever the device language. A new
        // instance per call means a SimpleDateFormat, which is not thread-safe, is never shared.
        final SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.ENGLISH);
        df.setTimeZone(utcTimeZone()); // set time zone to UTC (same offset always)
        return df;
    }

    public static final String formatNow() {
        // Formats the current instant in the compact UTC pattern.
        return formatCompact(new Date());
    }

    public static final String formatCompact(Date date) {
        // A null date gives an empty string rather than an exception.
        return date != null ? compactFormat().format(date) : "";
    }

    // =============================================================================================
    // compactFormat
    // =============================================================================================

    public static final SimpleDateFormat compactFormat() {
        // The pattern has seventeen digits: four for the year, two each for month, day, 24-hour
        // hour, minute and second, and three for milliseconds. It is fixed to UTC, so one instant
        // gives the same text on any device.
        final SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
        df.setTimeZone(utcTimeZone()); // set time zone to UTC (same offset always)
        return df;
    }

    // =============================================================================================
    // parseOffsetMillis
    // =============================================================================================

    public static final int parseOffsetMillis(final CharSequence str) {
        // Empty or null input means no offset.
        if (StringUtils.isEmpty(str)) {
            return 0;
        }

        final int length = str.length();
        // Holds the sign, which stays null until the first digit, ':' or '-' is seen. Only a '-'
        // seen before any digit or ':' makes the result negative; later dashes are ignored.
        Boolean blnIsNeg = null;
        // Slots for hours, minutes, seconds and milliseconds, in the order they appear in the
        // text.
        final Integer[] timeParts = new Integer[4]; //0: time1 = h; 1: time2 = m; 2: time3 = s; 3: time4 = ms;
        if (true) {
            timeParts[0] = null;
            timeParts[1] = null;
            timeParts[2] = null;
            timeParts[3] = null;
        }

        // Characters other than digits, ':' and '-' fall through the switch and are skipped, so
        // spaces or a leading '+' do not stop parsing.
        int idx = -1;
        int part = 0; // index of the current time part
        StringBuilder number = null;
        while (++idx < length) {
            switch (str.charAt(idx)) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    // The first digit fixes the sign as positive unless a '-' came before it.
                    if (blnIsNeg == null) {
                        blnIsNeg = false;
                    }

                    if (number == null) {
                        number = new StringBuilder(2);
                    }
                    number.append(str.charAt(idx));
                    break;

                case ':':
                    if (blnIsNeg == null) {
                        blnIsNeg = false;
                    }

                    if (number != null && number.length() > 0) {
                        // parse & store hr/min/sec digits:
                        if (part < timeParts.length) {
                            // Only the first four parts are stored; a fifth or later part advances
                            // the counter but is dropped.
                            timeParts[part] = StringUtils.fromLocalisedStringAsInt(number.toString());
                        }
                        number.setLength(0); // reset
                    }
                    // The part index moves on even for an empty part, so "::5" puts 5 in the
                    // seconds slot.
                    part++;
                    break;

                case '-': // is a negative result
                    if (blnIsNeg == null) {
                        blnIsNeg = true;
                    }
                    break;
            }
        }

        // end reached, check current number
        if (number != null && number.length() > 0) {
            // store the result:
            if (part < timeParts.length) {
                // The last part has no trailing ':', so it is stored here after the loop. Example:
                // "-1:30" stores 1 as hours at the ':' and 30 as minutes here, giving -(3600000 +
                // 1800000) = -5400000.
                timeParts[part] = StringUtils.fromLocalisedStringAsInt(number.toString());
            }
        }

        // construct millis:
        int millis = 0;

        // h:
        millis = MathUtils.unboxIntOr(timeParts[0], 0) == 0 ? 0 : (timeParts[0] * 60 * 60 * 1000);

        // m:
        millis += MathUtils.unboxIntOr(timeParts[1], 0) == 0 ? 0 : (timeParts[1] * 60 * 1000);

        // s:
        millis += MathUtils.unboxIntOr(timeParts[2], 0) == 0 ? 0 : (timeParts[2] * 1000);

        // ms:
        millis += MathUtils.unboxIntOr(timeParts[3], 0);

        // The sign is applied once to the summed parts, so "-1:30" negates both hours and minutes,
        // not just the hours.
        if (MathUtils.unboxBooleanOr(blnIsNeg, false)) {
            // negative result:
            millis *= -1;
        }
        return millis;
    }

    // =============================================================================================
    // formatOffset
    // =============================================================================================

    public static final String formatOffset(int offset) {
        // is negative result
        boolean isNeg = (offset < 0);

        // Works on the magnitude so that the modulo steps below give non-negative parts. The sign
        // comes back as a leading '-'.
        if (isNeg) {
            offset = Math.abs(offset);
        }

        // discard milliseconds:
        offset /= 1000;

        // The division above truncates milliseconds rather than rounding them.
        final int seconds = offset % 60;

        // discard seconds:
        offset /= 60;

        final int minutes = offset % 60;

        // discard minutes:
        offset /= 60;

        // Whole days are dropped by the modulo, so an offset of 25 hours prints as "01:00:00".
        // Example: -5400000 prints as "-01:30:00".
        final int hours = offset % 24;

        return (isNeg ? "-" : "")
                + MathUtils.formatIntPadded(hours, 2) + ":"
                + MathUtils.formatIntPadded(minutes, 2) + ":"
                + MathUtils.formatIntPadded(seconds, 2);
    }

    // =============================================================================================
    // isSameInstant
    // =============================================================================================

    public static final boolean isSameInstant(final Date date1, final Date date2) {
        // Two nulls count as the same instant, and one null never matches. Date.equals compares
        // milliseconds, so distinct objects holding the same instant match.
        return (date1 == date2) || (date1 != null && date1.equals(date2));
    }

    // =============================================================================================

    public static final String formatOrEmpty(java.text.DateFormat df, Date date) {
        // Returns an empty string whenever the format or the date is missing.
        return formatOr(df, date, "");
    }

    public static final String formatOr(java.text.DateFormat df, Date date, String result_if_fails) {
        // The fallback is returned only for a null format or date. Exceptions thrown by format
        // itself are not caught.
        return (df != null && date != null) ? df.format(date) : result_if_fails;
    }

    public static final String formatDotted(Date date) {
        // Falls back to null, unlike formatOrEmpty, so callers get null for a null date.
        return formatOr(dottedFormat(), date, null);
    }

    // =============================================================================================
    // amPmString
    // =============================================================================================

    public static final String amPmString(boolean pm_not_am) {
        // The label comes from the platform in the device language; a null from it becomes an
        // empty string.
        return StringUtils.nullToEmpty(DateUtils.getAMPMString(pm_not_am ? Calendar.PM : Calendar.AM)); // "AM" / "PM" or "" if failed
    }

    // =============================================================================================
    // formatTimeOfDay
    // =============================================================================================

    public static final String formatTimeOfDay(final Context context,
                                               long hours,
                                               long minutes) {
        // Inputs are reduced first, so 25 hours becomes 1 and 61 minutes becomes 1. is_pm is then
        // decided on the reduced 0..23 hour.
        hours %= 24;
        minutes %= 60;
        boolean is_pm = (hours >= 12);
        if (uses12HourFormat(context)) {
            hours = hours % 12;
            // Hours 0 and 12 both print as 12 on the 12-hour clock. Example: 13 and 5 give "01:05"
            // plus the PM label in 12-hour mode, and "13:05" in 24-hour mode.
            if (hours == 0) {
                hours = 12;
            }
            return padZero(hours) + ":" + padZero(minutes) + " " + amPmString(is_pm); // "AM" / "PM" or "" if failed
        }
        else {
            return padZero(hours) + ":" + padZero(minutes);
        }
    }

    // =============================================================================================
    // dottedFormat
    // =============================================================================================

    public static final SimpleDateFormat dottedFormat() {
        // Day, month and four-digit year with a 24-hour time, in English and UTC through
        // createFormat.
        return createFormat("dd.MM.yyyy HH:mm:ss");
    }

    // =============================================================================================
    // currentOffsetMillis
    // =============================================================================================

    public static final long currentOffsetMillis(final boolean useDaylightSavingTime) {
        // Same value as currentZoneOffset, widened to long.
        return currentZoneOffset(useDaylightSavingTime);
    }

    // =============================================================================================
    // currentZoneOffset
    // =============================================================================================

    public static final int currentZoneOffset(final boolean useDaylightSavingTime) {
        // Offset of the default zone at this moment. With DST on, it reflects whether daylight
        // saving is active right now.
        return zoneOffsetAt(currentMillis(), useDaylightSavingTime);
    }

    public static final long currentMillis() {
        return System.currentTimeMillis();
    }

    public static final long currentSeconds() {
        // Integer division truncates to whole seconds.
        return currentMillis() / 1000L;
    }

    // =============================================================================================
    // dateFormat
    // =============================================================================================

    public static final java.text.DateFormat dateFormat(final DateFormat2 df2,
                                                        final boolean utc) {
        // The locale is the default one; only the style level comes from DateFormat2.find. Without
        // utc, the format keeps the default zone.
        final java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(DateFormat2.find(df2).getLevel());
        if (utc) {
            // UTC:
            dateFormat.setTimeZone(utcTimeZone());
        }
        return dateFormat;
    }

    public static final java.text.DateFormat dateTimeFormat(final DateFormat2 df2_date,
                                                            final DateFormat2 df2_time) {
        // The two levels are resolved separately, so the date and time parts may use different
        // styles. The zone is always the default.
        return java.text.DateFormat.getDateTimeInstance(DateFormat2.find(df2_date).getLevel(),
                                                        DateFormat2.find(df2_time).getLevel());
    }

    public static final java.text.DateFormat timeFormat(final DateFormat2 df2,
                                                        final boolean utc) {
        // Same steps as dateFormat, for the time part.
        final java.text.DateFormat timeFormat = java.text.DateFormat.getTimeInstance(DateFormat2.find(df2).getLevel());
        if (utc) {
            // UTC:
            timeFormat.setTimeZone(utcTimeZone());
        }
        return timeFormat;
    }

    // =============================================================================================
    // parseCompact
    // =============================================================================================

    public static final Date parseCompact(String str) {
        // Returns null for empty input or for text that does not match the compact pattern; the
        // parse exception is only printed.
        if (StringUtils.isNotEmpty(str)) {
            try {
                return compactFormat().parse(str);
            }
            catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    // =============================================================================================
    // extractFields
    // =============================================================================================

    public static final void extractFields(final boolean utc,
                                           final Date date,
                                           final AtomicInteger out_year, // YYYY
                                           final AtomicInteger out_month, // 0..11 (+1)!
                                           final AtomicInteger out_day,
                                           final AtomicInteger out_hour, // 0..23
                                           final AtomicInteger out_minute, // 0..59
                                           final AtomicInteger out_second, // 0..59
                                           final AtomicInteger out_millis) { // 0..999
        // A null date leaves every holder untouched, so callers should preset defaults.
        if (date != null) {
            final Calendar calendar;

            // With utc the fields are UTC wall time. Otherwise GregorianCalendar uses the default
            // zone and locale at call time.
            if (utc) {
                calendar = utcCalendar();
            }
            else {
                calendar = new GregorianCalendar();
            }

            calendar.setTime(date);

            // Every field is read after setTime, so all come from the same instant. DATE is the
            // day of the month.
            setAtomicField(calendar, out_year, Calendar.YEAR);
            setAtomicField(calendar, out_month, Calendar.MONTH);
            setAtomicField(calendar, out_day, Calendar.DATE);
            setAtomicField(calendar, out_hour, Calendar.HOUR_OF_DAY);
            setAtomicField(calendar, out_minute, Calendar.MINUTE);
            setAtomicField(calendar, out_second, Calendar.SECOND);
            setAtomicField(calendar, out_millis, Calendar.MILLISECOND);
        }
    }

    public static final void extractFieldsTo(final boolean utc,
                                             final Date date,
                                             final NumberHolder out_year, // YYYY
                                             final NumberHolder out_month, // 0..11 (+1)!
                                             final NumberHolder out_day,
                                             final NumberHolder out_hour, // 0..23
                                             final NumberHolder out_minute, // 0..59
                                             final NumberHolder out_second, // 0..59
                                             final NumberHolder out_millis) { // 0..999
        // Mirrors extractFields but writes into NumberHolder outputs through setIntField. A null
        // date leaves them untouched.
        if (date != null) {
            final Calendar calendar;

            if (utc) {
                calendar = utcCalendar();
            }
            else {
                calendar = new GregorianCalendar();
            }

            calendar.setTime(date);

            setIntField(calendar, out_year, Calendar.YEAR);
            setIntField(calendar, out_month, Calendar.MONTH);
            setIntField(calendar, out_day, Calendar.DATE);
            setIntField(calendar, out_hour, Calendar.HOUR_OF_DAY);
            setIntField(calendar, out_minute, Calendar.MINUTE);
            setIntField(calendar, out_second, Calendar.SECOND);
            setIntField(calendar, out_millis, Calendar.MILLISECOND);
        }
    }

    // =============================================================================================
    // zoneOffsetAt
    // =============================================================================================

    public static final int zoneOffsetAt(final long time,
                                         final boolean useDaylightSavingTime) {
        // The default zone is read on each call rather than cached here.
        final TimeZone timeZone = TimeZone.getDefault();
        // getOffset includes any daylight-saving shift at the given instant, while getRawOffset is
        // the standard offset only, so the two differ by the DST amount during summer time.
        if (timeZone == null) {
            // no offset
            return 0;
        }

        // Offset relative to utc time
        return (useDaylightSavingTime) ? timeZone.getOffset(time) : timeZone.getRawOffset();
    }
}
