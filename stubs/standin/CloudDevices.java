/*
 * Stand-in for the device part of the maker's cloud API (P4), written from the app's device
 * requests and readers (app.request.*, app.catalog.Catalog/Route, app.device.DeviceSystem). It adds
 * the device methods (res/xml/connect.xml <device>: svcPath "api/" + method) to CloudApiServer's
 * HTTP server on 127.0.0.1:18080 and keeps, per project of a CloudApiServer account, its areas,
 * installations (collections) and devices, and the register codes the maker issued for devices.
 * Requests are form posts: field "xml" plain, field "p" AES-encrypted with the app's cipher class
 * under the restApi key and vector; the answer is a plain XML document (no "api" node), a refusal
 * an answer with only msg hl/v. Other device methods (the collection status) join with serve().
 */
package standin;

import app.checksum.CipherConfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class CloudDevices {
	public static final String PATH = "/api/";

	/** One device method: the children of the answer document, computed from the request. */
	public interface Method {
		String answer(Request request) throws CloudApiServer.Refusal;
	}

	/** A device request: its form fields and the document of its "xml" or (decrypted) "p" field. */
	public static final class Request {
		public final Map<String, String> fields;
		public final Element root;

		Request(final Map<String, String> fields) throws CloudApiServer.Refusal {
			this.fields = fields;
			String xml = fields.get("xml");
			if (xml == null && fields.get("p") != null) {
				xml = P_CIPHER.decrypt(fields.get("p"), CloudApiServer.KEY, CloudApiServer.IV);
				if (xml == null) throw new CloudApiServer.Refusal("Invalid request", "The request could not be decrypted");
			}
			root = CloudApiServer.parse(xml == null ? "<xml/>" : xml);
		}

		/** The first element at this path below the root ("prs/pr"), or null. */
		public Element get(final String path) {
			Element e = root;
			for (final String name : path.split("/")) e = CloudApiServer.child(e, name);
			return e;
		}

		/** The account of the usr node: its name and id must match the account's. */
		public CloudApiServer.Account user() throws CloudApiServer.Refusal {
			final Element usr = get("usr");
			final CloudApiServer.Account account = usr == null ? null : CloudApiServer.account(usr.getAttribute("n"));
			if (account == null || !account.id.equals(usr.getAttribute("id")))
				throw new CloudApiServer.Refusal("Access denied", "Please log in again");
			return account;
		}

		/** The project of the account with this id. */
		public CloudApiServer.Project project(final CloudApiServer.Account account, final String id) throws CloudApiServer.Refusal {
			for (final CloudApiServer.Project p : account.projects)
				if (p.id.equals(id)) return p;
			throw new CloudApiServer.Refusal("Unknown project", "The project was not found");
		}
	}

	/** The device side of a project: its type (2: a building with areas), areas and installations. */
	public static final class Site {
		public final CloudApiServer.Project project;
		public int type;
		public final List<Area> areas = new ArrayList<>();
		public final List<Installation> installations = new ArrayList<>();

		Site(final CloudApiServer.Project project) {
			this.project = project;
		}

		public Area addArea(final String key, final String title) {
			final Area area = new Area(key, title);
			areas.add(area);
			return area;
		}

		/** An installation of one device, named by the device's serial; area may be null. */
		public Device addDevice(final String serial, final String name, final int kindVersion, final int kind, final String area) {
			final Installation installation = new Installation(serial, name, kindVersion, area, installations.size());
			final Device device = new Device(serial, kind);
			installation.devices.add(device);
			installations.add(installation);
			return device;
		}

		public Installation installation(final String group) {
			for (final Installation i : installations)
				if (i.group.equalsIgnoreCase(group)) return i;
			return null;
		}

		Area area(final String key) {
			for (final Area a : areas)
				if (a.key.equalsIgnoreCase(key)) return a;
			return null;
		}
	}

	public static final class Area {
		public final String key;
		public String title, parent = "";
		public int type;

		Area(final String key, final String title) {
			this.key = key;
			this.title = title;
		}
	}

	/** A collection (dcl) of devices: group key, shown name, kind version, area, parent, order. */
	public static final class Installation {
		public final String group;
		public String alias, area, parent = "";
		public final int kindVersion;
		public int order;
		public final List<Device> devices = new ArrayList<>();

		Installation(final String group, final String alias, final int kindVersion, final String area, final int order) {
			this.group = group;
			this.alias = alias;
			this.kindVersion = kindVersion;
			this.area = area == null ? "" : area;
			this.order = order;
		}
	}

	/**
	 * A device: serial, kind (dk) and the values it reports, by their attribute names ("sta" the
	 * operating state, ...). The overview sends all values; the status methods read and set them.
	 */
	public static final class Device {
		public final String serial;
		public final int kind;
		public final Map<String, String> values = new LinkedHashMap<>();

		Device(final String serial, final int kind) {
			this.serial = serial;
			this.kind = kind;
			values.put("sta", "2");
		}
	}

	/** A register code of a device: its serial, kind version (dkv) and kind (dk). */
	static final class Code {
		final String serial;
		final int kindVersion, kind;

		Code(final String serial, final int kindVersion, final int kind) {
			this.serial = serial;
			this.kindVersion = kindVersion;
			this.kind = kind;
		}
	}

	private static final CipherConfig P_CIPHER = new CipherConfig();
	private static final Map<String, Site> sites = new HashMap<>();
	private static final Map<String, Code> codes = new HashMap<>();
	private static final Map<String, Method> methods = new HashMap<>();
	private static final HttpHandler handler = CloudDevices::handle;

	private CloudDevices() {
	}

	/** Starts CloudApiServer and adds the device methods to its HTTP server (once per class loader). */
	public static synchronized void start() {
		CloudApiServer.start();
		if (methods.isEmpty()) {
			serve("ProjectDevicesOv", CloudDevices::projectDevices);
			serve("UpdateProject", CloudDevices::updateProject);
			serve("CodeInfo", CloudDevices::codeInfo);
			serve("AddDevice", CloudDevices::addDevice);
			serve("SwarmLogic", CloudDevices::swarmLogic);
		}
		for (final String name : methods.keySet()) bind(name);
	}

	/** Adds a device method under PATH + name. */
	public static synchronized void serve(final String name, final Method method) {
		methods.put(name, method);
		bind(name);
	}

	private static void bind(final String name) {
		CloudApiServer.start();
		CloudApiServer.mount(PATH + name, handler);
	}

	/** The device side of the project (made when first asked for). */
	public static synchronized Site site(final CloudApiServer.Project project) {
		return sites.computeIfAbsent(project.id, id -> new Site(project));
	}

	/** The device with this serial in any project, or null. */
	public static synchronized Device device(final String serial) {
		for (final Site site : sites.values())
			for (final Installation i : site.installations)
				for (final Device d : i.devices)
					if (d.serial.equalsIgnoreCase(serial)) return d;
		return null;
	}

	/** Makes a register code for a new device (as the maker does when it ships one). */
	public static synchronized void addCode(final String code, final String serial, final int kindVersion, final int kind) {
		codes.put(code.toUpperCase(Locale.ROOT), new Code(serial, kindVersion, kind));
	}

	/** ProjectDevicesOv: prs/pr pg names the project; the answer is its catalog. */
	private static String projectDevices(final Request request) throws CloudApiServer.Refusal {
		final CloudApiServer.Account account = request.user();
		return catalog(site(request.project(account, attr(request.get("prs/pr"), "pg"))));
	}

	/** UpdateProject: renames the project (prs/pr pg pn), an area (ars/a ag ali) or an installation (col/dcl dclg ali). */
	private static String updateProject(final Request request) throws CloudApiServer.Refusal {
		final CloudApiServer.Account account = request.user();
		final Element pr = request.get("prs/pr"), a = request.get("ars/a"), dcl = request.get("col/dcl");
		if (pr != null) site(request.project(account, pr.getAttribute("pg"))).project.name = name(pr.getAttribute("pn"));
		if (a != null || dcl != null) {
			for (final CloudApiServer.Project p : account.projects) {
				final Site site = site(p);
				final Area area = a == null ? null : site.area(a.getAttribute("ag"));
				if (area != null) area.title = name(a.getAttribute("ali"));
				final Installation installation = dcl == null ? null : site.installation(dcl.getAttribute("dclg"));
				if (installation != null) installation.alias = name(dcl.getAttribute("ali"));
				if (area != null || installation != null) return "";
			}
			throw new CloudApiServer.Refusal("Not found", "There is nothing of this name to rename");
		}
		return "";
	}

	/**
	 * CodeInfo: cn v names the code; an unknown code is answered without a device (no sn), the code
	 * of a device already in a project is refused.
	 */
	private static String codeInfo(final Request request) throws CloudApiServer.Refusal {
		final String value = attr(request.get("cn"), "v");
		final Code code = codes.get(value.toUpperCase(Locale.ROOT));
		if (code == null) return CloudApiServer.tag("cn", "v", value);
		if (device(code.serial) != null) throw new CloudApiServer.Refusal("Code used", "A device was already added with this code");
		return CloudApiServer.tag("cn", "v", value, "sn", code.serial, "dkv", String.valueOf(code.kindVersion));
	}

	/**
	 * AddDevice: cn v the register code, pr pid the project, col/dcl ali the name and ag the area,
	 * dvs/d drufi the filter. The device gets an installation named by its serial; the answer is
	 * the project's catalog.
	 */
	private static String addDevice(final Request request) throws CloudApiServer.Refusal {
		final CloudApiServer.Account account = request.user();
		final Site site = site(request.project(account, attr(request.get("pr"), "pid")));
		final Code code = code(attr(request.get("cn"), "v"));
		final String name = name(attr(request.get("col/dcl"), "ali")), area = attr(request.get("col/dcl"), "ag");
		if (name.isEmpty()) throw new CloudApiServer.Refusal("Registration failed", "The device needs a name");
		if (!area.isEmpty() && site.area(area) == null) throw new CloudApiServer.Refusal("Registration failed", "The area was not found");
		final String drufi = attr(request.get("dvs/d"), "drufi");
		install(site, code, name, area, drufi.equalsIgnoreCase("drufi") ? "2" : drufi.equalsIgnoreCase("noDrufi") ? "1" : drufi.equalsIgnoreCase("tempFilter") ? "3" : "0");
		return catalog(site);
	}

	/** The register code of this value; one nobody issued, or whose device is in a project already, is refused. */
	static synchronized Code code(final String value) throws CloudApiServer.Refusal {
		final Code code = codes.get(value.toUpperCase(Locale.ROOT));
		if (code == null || device(code.serial) != null) throw new CloudApiServer.Refusal("Registration failed", "The register code is not valid");
		return code;
	}

	/** Puts the code's device into the site (AddDevice, registration): its serial and kind, the filter choice aid (an AccessState code). */
	static synchronized void install(final Site site, final Code code, final String name, final String area, final String aid) {
		site.addDevice(code.serial, name, code.kindVersion, code.kind, area).values.put("aid", aid);
	}

	/**
	 * SwarmLogic: the whole tree as the app edited it; the areas (ars/a) replace the project's, each
	 * pdvi places an installation (parent pclg, order so, area ag). The answer is the catalog.
	 */
	private static String swarmLogic(final Request request) throws CloudApiServer.Refusal {
		final CloudApiServer.Account account = request.user();
		final Site site = site(request.project(account, attr(request.get("prs/pr"), "pg")));
		final List<Area> areas = new ArrayList<>();
		for (final Element a : children(request.get("ars"), "a")) {
			final Area area = new Area(a.getAttribute("ag"), name(a.getAttribute("ttl")));
			area.parent = a.getAttribute("pclg");
			area.type = toInt(a.getAttribute("agt"));
			areas.add(area);
		}
		site.areas.clear();
		site.areas.addAll(areas);
		for (final Element pdvi : children(request.get("pdvs"), "pdvi")) {
			final Installation installation = site.installation(pdvi.getAttribute("dclg"));
			if (installation == null) throw new CloudApiServer.Refusal("Not found", "Unknown installation " + pdvi.getAttribute("dclg"));
			installation.parent = pdvi.getAttribute("pclg");
			installation.order = toInt(pdvi.getAttribute("so"));
			installation.area = pdvi.getAttribute("ag");
		}
		return catalog(site);
	}

	/** The catalog document's children: project, installations, areas and devices with their values. */
	static String catalog(final Site site) {
		final StringBuilder sb = new StringBuilder("<prs>")
				.append(CloudApiServer.tag("pr", "pg", site.project.id, "pn", site.project.name, "pt", String.valueOf(site.type))).append("</prs><col>");
		for (final Installation i : site.installations)
			sb.append(CloudApiServer.tag("dcl", "dclg", url(i.group), "ali", url(i.alias), "dkv", String.valueOf(i.kindVersion),
					"ag", url(i.area), "pclg", url(i.parent), "so", String.valueOf(i.order)));
		sb.append("</col><ars>");
		for (final Area a : site.areas)
			sb.append(CloudApiServer.tag("a", "ag", url(a.key), "pclg", url(a.parent), "agt", String.valueOf(a.type), "ttl", url(a.title)));
		sb.append("</ars><dvs>");
		for (final Installation i : site.installations)
			for (final Device d : i.devices) {
				final List<String> attributes = new ArrayList<>(List.of("dk", String.valueOf(d.kind), "sn", url(d.serial), "dclg", url(i.group)));
				for (final Map.Entry<String, String> value : d.values.entrySet()) {
					attributes.add(value.getKey());
					attributes.add(url(value.getValue()));
				}
				sb.append(CloudApiServer.tag("d", attributes.toArray(new String[0])));
			}
		return sb.append("</dvs>").toString();
	}

	private static void handle(final HttpExchange exchange) throws IOException {
		final String path = exchange.getRequestURI().getPath();
		String answer;
		int status = 200;
		try {
			final Method method;
			synchronized (CloudDevices.class) {
				method = methods.get(path.substring(PATH.length()));
			}
			if (method == null) throw new CloudApiServer.Refusal("Invalid request", "No method " + path);
			final Request request = new Request(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			// CloudApiServer's lock, not this class's: its AddAccount takes this class's inside it, so both go in that order
			synchronized (CloudApiServer.class) {
				answer = "<xml>" + method.answer(request) + "</xml>";
			}
		} catch (final CloudApiServer.Refusal r) {
			answer = "<xml>" + CloudApiServer.tag("msg", "hl", r.headline, "v", r.getMessage()) + "</xml>";
		} catch (final RuntimeException e) {
			status = 500;
			answer = String.valueOf(e);
		}
		CloudApiServer.reply(exchange, status, answer);
	}

	/** The fields of a form post or query. */
	static Map<String, String> form(final String body) {
		final Map<String, String> fields = new HashMap<>();
		for (final String pair : body.split("&")) {
			final int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static List<Element> children(final Element parent, final String name) {
		final List<Element> list = new ArrayList<>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getNodeName())) list.add((Element) n);
		return list;
	}

	private static String attr(final Element element, final String name) {
		return element == null ? "" : element.getAttribute(name);
	}

	private static String name(final String value) {
		return value.trim();
	}

	private static int toInt(final String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (final NumberFormatException e) {
			return 0;
		}
	}

	/** Values of the catalog are URL-encoded, as the app decodes them. */
	private static String url(final String value) {
		return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
