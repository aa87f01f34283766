/*
 * Stand-in for the statistics methods of the maker's cloud API (P5), written from the app's
 * statistics requests and readers (app.device3.ItemCollection, app.device.ChartRequest,
 * app.request.XmlRequest and the app.chart statistics). It serves the device paths
 * StatisticDefault, StatisticSafeFloor, StatisticAllInOnePlus, StatisticLexPlus, StatisticHygiene,
 * StatisticSafeTech and StatisticHygBox on CloudApiServer's HTTP server (127.0.0.1:18080, path
 * /api/Statistic...) and keeps the readings of the devices in memory; every answer sums, averages
 * or lists the readings of the asked type in the asked period. The request is the form field "xml"
 * (usr grp or, for hygiene and Safe-Tech, dcl prm: the account's id, dcl dclg: the device, sh t:
 * the statistic type's sort key, rtyp: the period's), the answer is plain XML: root, col, dcl, sh
 * with the totals, sths with one sth per bar or point; hygiene and Safe-Tech answer with root
 * alone.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.w3c.dom.Element;

public final class CloudStatistics {
	public static final String PATH = "/api/Statistic";
	/** Sort keys of app.device.StatisticType: the request's "t". */
	public static final int STANDARD = 0, WATER = 1, SALT = 2, HUMIDITY = 3, TEMPERATURE = 4, FILL_CYCLES = 5;
	/** A hygiene device's warm-water flushes (litres each); its cold-water flushes are WATER readings. */
	public static final int WARM_WATER = 6;
	/**
	 * A hygiene box's flushes: FLUSH + 1 to FLUSH + 4 by their trigger 1-4 (the app's sf, tf, cf, mf
	 * and the last flush's lfr), litres each; FLUSH_SECONDS how long the flush at the same time ran.
	 */
	public static final int FLUSH = 10, FLUSH_SECONDS = 15;
	/** Sort keys of app.device4.ReminderPeriod: the request's "rtyp". */
	static final int DAY = 0, WEEK = 1, MONTH = 2, YEAR = 3;

	private static final class Reading {
		final int type;
		final long at;
		final double value;

		Reading(final int type, final long at, final double value) {
			this.type = type;
			this.at = at;
			this.value = value;
		}
	}

	/** One bar or point: its start, the readings in it. */
	private static final class Bucket {
		final long from, to;
		final List<Double> values = new ArrayList<>();

		Bucket(final long from, final long to) {
			this.from = from;
			this.to = to;
		}
	}

	/** The readings of each device, by account id and device code. */
	private static final Map<String, List<Reading>> readings = new HashMap<>();
	private static final HttpHandler handler = CloudStatistics::handle;

	private CloudStatistics() {
	}

	/** Starts CloudApiServer and adds the statistics paths to its HTTP server (once per class loader). */
	public static void start() {
		CloudApiServer.start();
		CloudApiServer.mount(PATH, handler);
	}

	/** Stores a reading of the account's device: litres, kilograms, °C, % or the litres of one fill cycle. */
	public static synchronized void record(final CloudApiServer.Account owner, final String device, final int type, final Date at, final double value) {
		readings.computeIfAbsent(owner.id + "/" + device, k -> new ArrayList<>()).add(new Reading(type, at.getTime(), value));
	}

	/** Forgets the readings of the account's device. */
	public static synchronized void clear(final CloudApiServer.Account owner, final String device) {
		readings.remove(owner.id + "/" + device);
	}

	private static void handle(final HttpExchange exchange) throws IOException {
		final String path = exchange.getRequestURI().getPath();
		String answer;
		int status = 200;
		try {
			final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String xml = null;
			for (final String field : body.split("&"))
				if (field.startsWith("xml=")) xml = URLDecoder.decode(field.substring(4), StandardCharsets.UTF_8);
			if (xml == null) throw new CloudApiServer.Refusal("Invalid request", "No xml field");
			final Element request = CloudApiServer.parse(xml);
			final Element usr = CloudApiServer.child(request, "usr");
			final Element dcl = CloudApiServer.child(CloudApiServer.child(request, "col"), "dcl");
			final Element sh = CloudApiServer.child(dcl, "sh");
			if (sh == null || (usr == null && !dcl.hasAttribute("prm"))) throw new CloudApiServer.Refusal("Invalid request", "usr or col/dcl prm, col/dcl/sh are needed");
			if (CloudDevices.device(dcl.getAttribute("dclg")) == null) throw new CloudApiServer.Refusal("Unknown device", "No device " + dcl.getAttribute("dclg"));
			final String owner = usr == null ? dcl.getAttribute("prm") : usr.getAttribute("grp");
			// a device of the account without readings yet is answered with none
			final List<Reading> none = CloudApiServer.holds(owner, dcl.getAttribute("dclg")) ? new ArrayList<>() : null;
			final List<Reading> all;
			synchronized (CloudStatistics.class) {
				all = readings.getOrDefault(owner + "/" + dcl.getAttribute("dclg"), none);
				if (all == null) throw new CloudApiServer.Refusal("Unknown device", "No device " + dcl.getAttribute("dclg") + " for this account");
				final String method = path.substring(PATH.length());
				if ("Hygiene".equals(method)) answer = hygiene(all);
				else if ("SafeTech".equals(method)) answer = safeTech(of(all, WATER));
				else {
					final List<Reading> ofType = of(all, Integer.parseInt(sh.getAttribute("t")));
					final int period = Integer.parseInt(sh.getAttribute("rtyp"));
					final String content;
					if ("SafeFloor".equals(method)) content = series(ofType, period);
					else if ("LexPlus".equals(method)) content = months(ofType, false);
					else if ("Default".equals(method)) content = months(ofType, true);
					else if ("AllInOnePlus".equals(method)) content = cycles(ofType, period);
					else if ("HygBox".equals(method)) content = flushes(all, period);
					else throw new CloudApiServer.Refusal("Invalid request", "No method " + path);
					answer = "<root><col><dcl dclg=\"" + CloudApiServer.escape(dcl.getAttribute("dclg")) + "\">" + content + "</dcl></col></root>";
				}
			}
		} catch (final CloudApiServer.Refusal r) {
			status = 403;
			answer = r.headline + ": " + r.getMessage();
		} catch (final RuntimeException e) {
			status = 500;
			answer = String.valueOf(e);
		}
		CloudApiServer.reply(exchange, status, answer);
	}

	/**
	 * Temperature or humidity (ChartSeries): sh min/max/avg of the period's readings and sth v/dt
	 * points. Day: every reading of the last 7 days (the app picks one day); week and month: the
	 * daily averages of the last 7 days or the last month; year: the weekly averages of the last 52
	 * weeks. A bar without readings has an empty v.
	 */
	private static String series(final List<Reading> ofType, final int period) {
		final Calendar start = midnight();
		final List<Bucket> buckets = new ArrayList<>();
		if (period == YEAR) {
			start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
			start.add(Calendar.WEEK_OF_YEAR, -51);
			buckets.addAll(buckets(start, Calendar.WEEK_OF_YEAR, 52));
		} else {
			if (period == MONTH) start.add(Calendar.MONTH, -1);
			else start.add(Calendar.DAY_OF_MONTH, -6);
			final Calendar end = midnight();
			end.add(Calendar.DAY_OF_MONTH, 1);
			buckets.addAll(buckets(start, Calendar.DAY_OF_MONTH, (int) ((end.getTimeInMillis() - start.getTimeInMillis() + 3600000L) / 86400000L)));
		}
		final List<Double> values = new ArrayList<>();
		final StringBuilder sths = new StringBuilder();
		if (period == DAY) {
			final List<Reading> sorted = new ArrayList<>(ofType);
			sorted.sort((a, b) -> Long.compare(a.at, b.at));
			for (final Reading r : sorted) {
				if (r.at < buckets.get(0).from || r.at >= buckets.get(buckets.size() - 1).to) continue;
				values.add(r.value);
				sths.append(CloudApiServer.tag("sth", "v", format(r.value), "dt", date(r.at)));
			}
		} else {
			fill(buckets, ofType);
			for (final Bucket b : buckets) {
				values.addAll(b.values);
				sths.append(CloudApiServer.tag("sth", "v", b.values.isEmpty() ? "" : format(sum(b.values) / b.values.size()), "dt", date(b.from)));
			}
		}
		final String min = values.isEmpty() ? "0" : format(values.stream().mapToDouble(Double::doubleValue).min().getAsDouble());
		final String max = values.isEmpty() ? "0" : format(values.stream().mapToDouble(Double::doubleValue).max().getAsDouble());
		final String avg = values.isEmpty() ? "0" : format(sum(values) / values.size());
		return "<sh min=\"" + min + "\" max=\"" + max + "\" avg=\"" + avg + "\"><sths>" + sths + "</sths></sh>";
	}

	/**
	 * Water, salt (MonthChart) or the standard statistic (DayHistory): one sth per month of this and
	 * last calendar year with the month's sum, and the count, minimum, average, total and maximum of
	 * this year's months with readings. Water goes in litres (the app shows its bars and total in
	 * m³), the standard bars in thousandths of a litre. The standard statistic carries everything
	 * in attributes, the others in child tags.
	 */
	private static String months(final List<Reading> ofType, final boolean attributes) {
		final Calendar start = midnight();
		start.set(Calendar.DAY_OF_YEAR, 1);
		start.add(Calendar.YEAR, -1);
		final List<Bucket> buckets = buckets(start, Calendar.MONTH, 24);
		fill(buckets, ofType);
		boolean any = false;
		final List<Double> thisYear = new ArrayList<>();
		for (int i = 0; i < buckets.size(); i++) {
			any |= !buckets.get(i).values.isEmpty();
			if (i >= 12 && !buckets.get(i).values.isEmpty()) thisYear.add(sum(buckets.get(i).values));
		}
		final String[] names = {attributes ? "ltv" : "mtv", "cdc", "cwc", "cyc", "lyc"};
		final double total = sum(thisYear);
		final double[] stats = {thisYear.size(),
				thisYear.isEmpty() ? 0 : thisYear.stream().mapToDouble(Double::doubleValue).min().getAsDouble(),
				thisYear.isEmpty() ? 0 : total / thisYear.size(), total,
				thisYear.isEmpty() ? 0 : thisYear.stream().mapToDouble(Double::doubleValue).max().getAsDouble()};
		final StringBuilder sh = new StringBuilder("<sh");
		if (attributes) for (int i = 0; i < names.length; i++) sh.append(' ').append(names[i]).append("=\"").append(Math.round(stats[i])).append('"');
		sh.append('>');
		if (!attributes) for (int i = 0; i < names.length; i++) sh.append(element(names[i], format(stats[i])));
		sh.append("<sths>");
		if (any)
			for (final Bucket b : buckets) {
				final double v = sum(b.values) * (attributes ? 1000 : 1);
				if (attributes) sh.append(CloudApiServer.tag("sth", "v", format(v), "dt", date(b.from)));
				else sh.append("<sth>").append(element("v", format(v))).append(element("dt", date(b.from))).append("</sth>");
			}
		return sh.append("</sths></sh>").toString();
	}

	/**
	 * Fill cycles (DateAxisFormatter): one sth per day of the last 7 days or the last month, or per
	 * month of the last 12 months, with the litres of each cycle in it as a comma list; sh holds this
	 * year's cycle count, total, average, minimum and maximum and last year's count and total.
	 */
	private static String cycles(final List<Reading> ofType, final int period) {
		final Calendar start = midnight();
		final List<Bucket> buckets;
		if (period == YEAR) {
			start.set(Calendar.DAY_OF_MONTH, 1);
			start.add(Calendar.MONTH, -11);
			buckets = buckets(start, Calendar.MONTH, 12);
		} else {
			if (period == MONTH) start.add(Calendar.MONTH, -1);
			else start.add(Calendar.DAY_OF_MONTH, -6);
			final Calendar end = midnight();
			end.add(Calendar.DAY_OF_MONTH, 1);
			buckets = buckets(start, Calendar.DAY_OF_MONTH, (int) ((end.getTimeInMillis() - start.getTimeInMillis() + 3600000L) / 86400000L));
		}
		fill(buckets, ofType);
		final Calendar year = midnight();
		year.set(Calendar.DAY_OF_YEAR, 1);
		final List<Bucket> years = buckets((Calendar) year.clone(), Calendar.YEAR, 1);
		year.add(Calendar.YEAR, -1);
		years.addAll(buckets(year, Calendar.YEAR, 1));
		fill(years, ofType);
		final List<Double> now = years.get(0).values, last = years.get(1).values;
		final StringBuilder sh = new StringBuilder("<sh>")
				.append(element("crc", String.valueOf(now.size())))
				.append(element("cyv", String.valueOf(Math.round(sum(now)))))
				.append(element("lfv", String.valueOf(now.isEmpty() ? 0 : Math.round(sum(now) / now.size()))))
				.append(element("cwv", String.valueOf(Math.round(now.stream().mapToDouble(Double::doubleValue).min().orElse(0)))))
				.append(element("cmv", String.valueOf(Math.round(now.stream().mapToDouble(Double::doubleValue).max().orElse(0)))))
				.append(element("lrc", String.valueOf(last.size())))
				.append(element("lyv", String.valueOf(Math.round(sum(last)))))
				.append("<sths>");
		for (final Bucket b : buckets) {
			final StringBuilder list = new StringBuilder();
			for (final double v : b.values) list.append(list.length() == 0 ? "" : ",").append(format(v));
			sh.append("<sth>").append(element("v", list.toString())).append(element("dt", date(b.from))).append("</sth>");
		}
		return sh.append("</sths></sh>").toString();
	}

	/**
	 * Hygiene (ChartRequest): v1 and v2 the cold-water flushes (WATER) of this and of last calendar
	 * year, v3 and v4 the warm-water ones (WARM_WATER); each with the flushes' count (cc), the
	 * litres of the smallest (hc), largest (lc), average (bc) flush and of all (tc), and the
	 * smallest and largest flush again unrounded (lr, hr).
	 */
	private static String hygiene(final List<Reading> all) {
		final StringBuilder root = new StringBuilder("<root>");
		for (int v = 0; v < 4; v++) {
			final Calendar year = midnight();
			year.set(Calendar.DAY_OF_YEAR, 1);
			year.add(Calendar.YEAR, -(v % 2));
			final List<Bucket> one = buckets(year, Calendar.YEAR, 1);
			fill(one, of(all, v < 2 ? WATER : WARM_WATER));
			final List<Double> f = one.get(0).values;
			final double min = f.stream().mapToDouble(Double::doubleValue).min().orElse(0), max = f.stream().mapToDouble(Double::doubleValue).max().orElse(0);
			root.append(CloudApiServer.tag("v" + (v + 1), "cc", String.valueOf(f.size()), "hc", String.valueOf(Math.round(min)),
					"lc", String.valueOf(Math.round(max)), "bc", String.valueOf(f.isEmpty() ? 0 : Math.round(sum(f) / f.size())),
					"tc", String.valueOf(Math.round(sum(f))), "lr", format(min), "hr", format(max)));
		}
		return root.append("</root>").toString();
	}

	/**
	 * Safe-Tech (SafeTSettings): the litres of the water readings this calendar year (vol) and their
	 * average a day so far (dvv), of last year (pyc), this month (cmc; cmo names it), last month
	 * (pmc, pmo) and yesterday (pdc, pdy); the units are left out (0: litres).
	 */
	private static String safeTech(final List<Reading> water) {
		final Calendar day = midnight(), month = midnight(), year = midnight();
		day.add(Calendar.DAY_OF_MONTH, -1);
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, -1);
		year.set(Calendar.DAY_OF_YEAR, 1);
		year.add(Calendar.YEAR, -1);
		final List<Bucket> buckets = buckets(day, Calendar.DAY_OF_MONTH, 1);
		buckets.addAll(buckets(month, Calendar.MONTH, 2));
		buckets.addAll(buckets(year, Calendar.YEAR, 2));
		fill(buckets, water);
		final double thisYear = sum(buckets.get(4).values);
		return CloudApiServer.tag("root", "vol", format(thisYear), "dvv", format(thisYear / Calendar.getInstance().get(Calendar.DAY_OF_YEAR)),
				"pyc", format(sum(buckets.get(3).values)), "cmc", String.valueOf(Math.round(sum(buckets.get(2).values))), "cmo", label("MM.yyyy", buckets.get(2).from),
				"pmc", String.valueOf(Math.round(sum(buckets.get(1).values))), "pmo", label("MM.yyyy", buckets.get(1).from),
				"pdc", String.valueOf(Math.round(sum(buckets.get(0).values))), "pdy", label("dd.MM.yyyy", buckets.get(0).from));
	}

	/**
	 * Hygiene box (DatePager): one sth per month or year, the current one first, back to the one of
	 * the oldest flush, with the flushes of each trigger in it (sf, tf, cf, mf), all (fs) and their
	 * litres (fv); sh holds the same over all flushes (tsf, ttf, tcyv, tmf, tfs, tfv) and the last
	 * flush's trigger, litres and seconds (lfr, lfv, lft).
	 */
	private static String flushes(final List<Reading> all, final int period) {
		final List<Reading> flushes = new ArrayList<>();
		Reading last = null;
		for (final Reading r : all)
			if (r.type > FLUSH && r.type <= FLUSH + 4) {
				flushes.add(r);
				if (last == null || r.at >= last.at) last = r;
			}
		double seconds = 0;
		for (final Reading r : all) if (last != null && r.type == FLUSH_SECONDS && r.at == last.at) seconds = r.value;
		final StringBuilder sh = new StringBuilder("<sh>").append(flushCounts(flushes, Long.MIN_VALUE, Long.MAX_VALUE, "tsf", "ttf", "tcyv", "tmf", "tfs", "tfv"))
				.append(element("lfr", last == null ? "0" : String.valueOf(last.type - FLUSH)))
				.append(element("lfv", last == null ? "0" : String.valueOf(Math.round(last.value))))
				.append(element("lft", String.valueOf(Math.round(seconds)))).append("<sths>");
		final int field = period == YEAR ? Calendar.YEAR : Calendar.MONTH;
		final Calendar from = midnight();
		from.set(field == Calendar.YEAR ? Calendar.DAY_OF_YEAR : Calendar.DAY_OF_MONTH, 1);
		final Calendar to = (Calendar) from.clone();
		to.add(field, 1);
		final long oldest = flushes.stream().mapToLong(r -> r.at).min().orElse(from.getTimeInMillis());
		do {
			sh.append("<sth>").append(flushCounts(flushes, from.getTimeInMillis(), to.getTimeInMillis(), "sf", "tf", "cf", "mf", "fs", "fv"))
					.append(element("dt", label("dd.MM.yyyy HH:mm:ss", from.getTimeInMillis()))).append("</sth>");
			to.setTimeInMillis(from.getTimeInMillis());
			from.add(field, -1);
		} while (to.getTimeInMillis() > oldest);
		return sh.append("</sths></sh>").toString();
	}

	/** The flushes from from to before to as elements of the given names: their counts by trigger 1-4, their count and their litres. */
	private static String flushCounts(final List<Reading> flushes, final long from, final long to, final String... names) {
		final long[] n = new long[5];
		double litres = 0;
		for (final Reading r : flushes)
			if (r.at >= from && r.at < to) {
				n[r.type - FLUSH - 1]++;
				n[4]++;
				litres += r.value;
			}
		final StringBuilder elements = new StringBuilder();
		for (int i = 0; i < 5; i++) elements.append(element(names[i], String.valueOf(n[i])));
		return elements.append(element(names[5], String.valueOf(Math.round(litres)))).toString();
	}

	private static List<Reading> of(final List<Reading> all, final int type) {
		final List<Reading> ofType = new ArrayList<>();
		for (final Reading r : all) if (r.type == type) ofType.add(r);
		return ofType;
	}

	/** A day or month as the app shows it beside its value. */
	private static String label(final String pattern, final long at) {
		return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(at));
	}

	private static Calendar midnight() {
		final Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** count buckets one field step long each, the first starting at start. */
	private static List<Bucket> buckets(final Calendar start, final int field, final int count) {
		final List<Bucket> list = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			final long from = start.getTimeInMillis();
			start.add(field, 1);
			list.add(new Bucket(from, start.getTimeInMillis()));
		}
		return list;
	}

	private static void fill(final List<Bucket> buckets, final List<Reading> ofType) {
		for (final Reading r : ofType)
			for (final Bucket b : buckets)
				if (r.at >= b.from && r.at < b.to) b.values.add(r.value);
	}

	private static double sum(final List<Double> values) {
		double s = 0;
		for (final double v : values) s += v;
		return s;
	}

	private static String format(final double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.2f", value);
	}

	private static String element(final String name, final String text) {
		return text.isEmpty() ? "<" + name + "/>" : "<" + name + ">" + CloudApiServer.escape(text) + "</" + name + ">";
	}

	/** The date format of the app's readers (app.api.DeviceInfo): UTC. */
	private static String date(final long at) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(at));
	}
}
