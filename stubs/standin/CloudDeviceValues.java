/*
 * Stand-in for the cloud's device values (device status: mGetCollectionStatus / mSetCollectionStatus of
 * res/xml/connect.xml), written from the app's request (app.request.ReportRequests, ValveStatusBase.toXml)
 * and reader (ValveStatusBase.loadFrom, DeviceBase.parseNodeEntry); served through CloudDevices, whose
 * installations and devices it reads. The request's col/dcl dclg names the installation; a set carries
 * the commands as children <setXXX a="..">value</setXXX> of dcl, for the installation's primary device
 * (lowest "so", as the app picks it). Each command is kept and reported as the value getXXX. Both
 * methods answer col/dcl dclg sta clb nrs, dvs/d with one <c n="getXXX" v=".." attributes/> per value
 * of each device, and pdvs with the installation's pdvi entries as the last set sent them.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class CloudDeviceValues {
	/** One value of a device: its text and the attributes that came with it. */
	public static final class Value {
		public String text;
		public final Map<String, String> attributes = new LinkedHashMap<>();

		Value(final String text) {
			this.text = text;
		}
	}

	/** The values (getXXX) by device serial. */
	private static final Map<String, Map<String, Value>> values = new HashMap<>();
	/** The pdvi entries by installation. */
	private static final Map<String, List<Element>> pairs = new HashMap<>();

	private CloudDeviceValues() {
	}

	/** Adds the two methods to CloudDevices' server. */
	public static synchronized void start() {
		CloudDevices.start();
		CloudDevices.serve("GetCollectionStatus", request -> answer(request, false));
		CloudDevices.serve("SetCollectionStatus", request -> answer(request, true));
	}

	/** Sets a value as the device reports it (a starting value); attributes as name, value pairs. */
	public static synchronized Value put(final String serial, final String name, final String text, final String... attributes) {
		final Value value = valuesOf(serial).computeIfAbsent(name, n -> new Value(text));
		value.text = text;
		for (int i = 0; i + 1 < attributes.length; i += 2) value.attributes.put(attributes[i], attributes[i + 1]);
		return value;
	}

	/** The value getXXX the device reports now, or null. */
	public static synchronized Value get(final String serial, final String name) {
		return valuesOf(serial).get(name);
	}

	private static Map<String, Value> valuesOf(final String serial) {
		return values.computeIfAbsent(serial.toUpperCase(Locale.ROOT), k -> new LinkedHashMap<>());
	}

	private static String answer(final CloudDevices.Request request, final boolean set) throws CloudApiServer.Refusal {
		final CloudApiServer.Account account = request.user();
		final Element dcl = request.get("col/dcl");
		final String group = dcl == null ? "" : dcl.getAttribute("dclg");
		CloudDevices.Installation installation = null;
		for (final CloudApiServer.Project project : account.projects)
			if (installation == null) installation = CloudDevices.site(project).installation(group);
		if (installation == null) throw new CloudApiServer.Refusal("Not found", "Unknown installation " + group);
		if (set) {
			apply(primary(installation), dcl);
			final Element pdvs = request.get("pdvs");
			if (pdvs != null) pairs.put(installation.group, children(pdvs, "pdvi"));
		}
		final StringBuilder sb = new StringBuilder("<col>");
		sb.append(CloudApiServer.tag("dcl", "dclg", installation.group, "sta", status(installation), "clb", "0", "nrs", "0"));
		sb.append("</col><dvs>");
		for (final CloudDevices.Device device : installation.devices) {
			// dg is the key the app finds the device under: its serial (sn of the catalog)
			sb.append(CloudApiServer.tag("d", "dg", device.serial, "sbt", device.values.get("sbt"), "sta", device.values.get("sta"),
					"so", device.values.get("so")).replace("/>", ">"));
			sb.append(CloudApiServer.tag("c", "n", "getSRN", "v", device.serial));
			for (final Map.Entry<String, Value> e : valuesOf(device.serial).entrySet()) {
				final List<String> attributes = new ArrayList<>(List.of("n", e.getKey(), "v", e.getValue().text));
				e.getValue().attributes.forEach((k, v) -> attributes.addAll(List.of(k, v)));
				sb.append(CloudApiServer.tag("c", attributes.toArray(new String[0])));
			}
			sb.append("</d>");
		}
		sb.append("</dvs><pdvs>");
		for (final Element pdvi : pairs.getOrDefault(installation.group, List.of())) {
			final List<String> attributes = new ArrayList<>();
			final NamedNodeMap map = pdvi.getAttributes();
			for (int i = 0; i < map.getLength(); i++) attributes.addAll(List.of(map.item(i).getNodeName(), map.item(i).getNodeValue()));
			sb.append(CloudApiServer.tag("pdvi", attributes.toArray(new String[0])));
		}
		return sb.append("</pdvs>").toString();
	}

	/** The state of the installation: that of its first device (2, online, when none reports one). */
	private static String status(final CloudDevices.Installation installation) {
		final String state = installation.devices.isEmpty() ? null : installation.devices.get(0).values.get("sta");
		return state == null ? "2" : state;
	}

	/** The device the app sends the commands for: the lowest "so", the first of equal ones. */
	private static CloudDevices.Device primary(final CloudDevices.Installation installation) {
		CloudDevices.Device primary = null;
		for (final CloudDevices.Device device : installation.devices)
			if (primary == null || order(device) < order(primary)) primary = device;
		return primary;
	}

	private static int order(final CloudDevices.Device device) {
		try {
			return Integer.parseInt(device.values.getOrDefault("so", "0").trim());
		} catch (final NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Keeps each command setXXX as the value getXXX. Its attributes are merged into the value's; a
	 * command without text but with attributes (setUL with only ulsd) leaves the value's text.
	 */
	private static void apply(final CloudDevices.Device device, final Element dcl) {
		if (device == null) return;
		for (Node n = dcl.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !n.getNodeName().startsWith("set")) continue;
			final String text = n.getTextContent();
			final NamedNodeMap attributes = n.getAttributes();
			final Value value = valuesOf(device.serial).computeIfAbsent("get" + n.getNodeName().substring(3), k -> new Value(text));
			if (!text.isEmpty() || attributes.getLength() == 0) value.text = text;
			for (int i = 0; i < attributes.getLength(); i++) value.attributes.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
	}

	private static List<Element> children(final Element parent, final String name) {
		final List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getNodeName())) list.add((Element) n);
		return list;
	}
}
