/*
 * Stand-in for the maker's cloud API (not served to this project), written from the app's own
 * requests and response readers (app.api, app.order.RequestDocument). A JDK HTTP server on
 * 127.0.0.1:18080 keeps accounts and their projects in memory; every answer is computed from the
 * request and that state. Methods are found by the last part of the URL path, the method's value
 * in res/xml/connect.xml (restApi svcPath + e.g. mGetProjects="GetProjects"); other parts register
 * theirs with register(name, method). The "api" node is AES-encrypted both ways with the app's own
 * cipher class and the key and vector of the configuration (KEY, IV).
 */
package standin;

import app.checksum.CipherConfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class CloudApiServer {
	public static final int PORT = 18080;
	/** secureKey and secureVector of the restApi element in res/xml/connect.xml. */
	public static final String KEY = "ZEMp1YIaPOkU6aPLI+T0ycwks+3PAjiLJCaONNoUhSc=";
	public static final String IV = "jMATCz+PNEzz9an3w9Leww==";

	/** One API method: returns the plain content of the answer's "api" node (sent with suc v="true"). */
	public interface Method {
		String answer(Call call) throws Exception;
	}

	/** Thrown by a method to refuse: the answer carries msg hl/v and no suc, which the app shows as error. */
	public static final class Refusal extends Exception {
		final String headline;

		public Refusal(final String headline, final String text) {
			super(text);
			this.headline = headline;
		}
	}

	public static final class Account {
		public final String id = UUID.randomUUID().toString();
		public final String token = UUID.randomUUID().toString();
		public final String name;
		public String password;
		public String email;
		public String roles;
		public boolean allowed = true;
		public final List<Project> projects = new ArrayList<>();

		Account(final String name, final String password) {
			this.name = name;
			this.password = password;
		}

		public Project addProject(final String name) {
			final Project project = new Project(name);
			projects.add(project);
			return project;
		}

		/** The "usr" node the app reads into account.UserAccount. */
		public String toXml() {
			return tag("usr", "id", id, "n", name, "eml", email, "rol", roles, "alo", String.valueOf(allowed), "usrtkn", token);
		}

		/** The "prs" node with one "pre" per project (store.PresetStore). */
		public String projectsXml() {
			final StringBuilder sb = new StringBuilder("<prs>");
			for (final Project p : projects) sb.append(p.toXml());
			return sb.append("</prs>").toString();
		}
	}

	public static final class Project {
		public final String id = UUID.randomUUID().toString();
		public String name;

		Project(final String name) {
			this.name = name;
		}

		public String toXml() {
			return tag("pre", "id", id, "n", name);
		}
	}

	/** One request: the method name, the raw body, and the decrypted content of its "api" node. */
	public static final class Call {
		public final String method;
		public final String body;
		String root = "sc";
		private Element api;

		Call(final String method, final String body) {
			this.method = method;
			this.body = body;
		}

		/** The decrypted children of the request's "api" node, under one element. */
		public Element api() throws Refusal {
			if (api == null) {
				final Element request = parse(body);
				root = request.getTagName();
				final String plain = decrypt(text(child(request, "api")));
				if (plain == null) throw new Refusal("Invalid request", "The api node could not be decrypted");
				api = parse("<xml>" + plain + "</xml>");
			}
			return api;
		}

		/** The first child of the api node with this name, or null. */
		public Element get(final String name) throws Refusal {
			return child(api(), name);
		}

		/** The account named by usr n whose password is usr v. */
		public Account user() throws Refusal {
			final Element usr = get("usr");
			final Account account = usr == null ? null : accounts.get(key(usr.getAttribute("n")));
			if (account == null || !account.password.equals(usr.getAttribute("v")))
				throw new Refusal("Login failed", "User name or password is wrong");
			return account;
		}
	}

	private static final Map<String, Account> accounts = new HashMap<>();
	private static final Map<String, Method> methods = new HashMap<>();
	private static final CipherConfig cipher = new CipherConfig()
			.setChainMode(CipherConfig.ChainMode.cmCBC)
			.setKeySize(CipherConfig.KeySize.ks256)
			.setPadding(CipherConfig.PaddingMode.pmZeros)
			.setBase64(true)
			.setHashKey(true)
			.setIncludeIv(false);
	private static final HttpHandler handler = CloudApiServer::handle;

	private CloudApiServer() {
	}

	/**
	 * Starts the server once per JVM and points it at this class's state. The HTTP server and its
	 * current handler are kept in the system properties, so a test in another Robolectric sandbox
	 * (another class loader) takes the running server over instead of binding the port again.
	 */
	public static synchronized void start() {
		if (methods.isEmpty()) {
			register("GetProjects", call -> {
				final Account account = call.user();
				return account.toXml() + account.projectsXml() + CloudQr.profileXml(account.name);
			});
			register("AddAccount", CloudApiServer::addAccount);
			register("EditAccount", CloudApiServer::editAccount);
		}
		final Properties properties = System.getProperties();
		synchronized (properties) {
			try {
				HttpServer server = (HttpServer) properties.get(CloudApiServer.class.getName());
				if (server == null) {
					server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
					server.setExecutor(Executors.newCachedThreadPool());
					server.start();
					properties.put(CloudApiServer.class.getName(), server);
				}
			} catch (final IOException e) {
				throw new IllegalStateException(e);
			}
		}
		mount("/", handler);
	}

	/**
	 * Puts a handler at a path of the shared HTTP server; a handler of another class loader (an
	 * earlier test's sandbox) at that path is replaced.
	 */
	public static void mount(final String path, final HttpHandler handler) {
		final Properties properties = System.getProperties();
		synchronized (properties) {
			final HttpServer server = (HttpServer) properties.get(CloudApiServer.class.getName());
			final String key = HttpHandler.class.getName() + "@" + path;
			final Object current = properties.get(key);
			if (current != handler) {
				if (current != null) server.removeContext(path);
				server.createContext(path, handler);
				properties.put(key, handler);
			}
		}
	}

	/**
	 * Adds a method. Its name is the last part of the URL path (the method's value in connect.xml);
	 * a name with '/' is the whole path without the leading '/' (for one value under two svcPaths).
	 */
	public static synchronized void register(final String name, final Method method) {
		methods.put(name, method);
	}

	/** Creates an account (as the maker's staff would); a name already taken is refused. */
	public static synchronized Account addAccount(final String name, final String password) {
		if (accounts.containsKey(key(name))) throw new IllegalArgumentException("account exists: " + name);
		final Account account = new Account(name, password);
		accounts.put(key(name), account);
		return account;
	}

	public static synchronized Account account(final String name) {
		return accounts.get(key(name));
	}

	/** Whether a project of the account with this id holds the installation of this group (CloudDevices). */
	public static synchronized boolean holds(final String id, final String group) {
		for (final Account a : accounts.values())
			if (a.id.equals(id))
				for (final Project p : a.projects)
					if (CloudDevices.site(p).installation(group) != null) return true;
		return false;
	}

	/**
	 * Registration: usr n/v/eml/rol make the account, each pre of prs one of its projects. A register
	 * code (cno v, sent with a device code) puts its device, named by its serial, into the new project
	 * with the filter choice of dcs/dco/dvs/dvi aid.
	 */
	private static String addAccount(final Call call) throws Refusal {
		final Element usr = call.get("usr"), cno = call.get("cno");
		final String name = usr == null ? "" : usr.getAttribute("n").trim();
		if (name.isEmpty() || usr.getAttribute("v").isEmpty()) throw new Refusal("Registration failed", "User name and password are needed");
		if (accounts.containsKey(key(name))) throw new Refusal("Registration failed", "The user name " + name + " is taken");
		final CloudDevices.Code code = cno == null ? null : CloudDevices.code(cno.getAttribute("v"));
		final Account account = addAccount(name, usr.getAttribute("v"));
		account.email = usr.getAttribute("eml");
		account.roles = usr.getAttribute("rol");
		final Element prs = call.get("prs");
		Project project = null;
		for (Node n = prs == null ? null : prs.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "pre".equals(n.getNodeName())) project = account.addProject(((Element) n).getAttribute("n"));
		if (code != null && project != null)
			CloudDevices.install(CloudDevices.site(project), code, code.serial, "", child(child(child(call.get("dcs"), "dco"), "dvs"), "dvi").getAttribute("aid"));
		return account.toXml() + account.projectsXml();
	}

	/** Forgotten password: usr n names the account whose password is to be sent again. */
	private static String editAccount(final Call call) throws Refusal {
		final Element usr = call.get("usr");
		final Account account = usr == null ? null : accounts.get(key(usr.getAttribute("n")));
		if (account == null) throw new Refusal("Unknown user", "There is no account named " + (usr == null ? "" : usr.getAttribute("n")));
		return tag("msg", "hl", "Password sent", "v", "The password was sent to " + (account.email == null ? account.name : account.email));
	}

	private static void handle(final HttpExchange exchange) throws IOException {
		final String path = exchange.getRequestURI().getPath();
		final Method method;
		synchronized (CloudApiServer.class) {
			final Method whole = methods.get(path.substring(1));
			method = whole != null ? whole : methods.get(path.substring(path.lastIndexOf('/') + 1));
		}
		String answer;
		int status = 200;
		if (method == null) {
			status = 404;
			answer = "no method " + path;
		} else {
			final Call call = new Call(path.substring(path.lastIndexOf('/') + 1),
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			try {
				final String plain;
				synchronized (CloudApiServer.class) {
					plain = method.answer(call);
				}
				answer = "<" + call.root + "><api version=\"1.0\">" + encrypt(plain) + "</api><suc v=\"true\"/></" + call.root + ">";
			} catch (final Refusal r) {
				answer = "<" + call.root + "><api version=\"1.0\">" + encrypt(tag("msg", "hl", r.headline, "v", r.getMessage())) + "</api></" + call.root + ">";
			} catch (final Exception e) {
				status = 500;
				answer = String.valueOf(e);
			}
		}
		reply(exchange, status, answer);
	}

	/** Sends an XML answer. */
	public static void reply(final HttpExchange exchange, final int status, final String answer) throws IOException {
		reply(exchange, status, "text/xml", answer);
	}

	/** Sends an answer of this content type in UTF-8. */
	public static void reply(final HttpExchange exchange, final int status, final String type, final String answer) throws IOException {
		final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static String encrypt(final String plain) {
		return cipher.encrypt(plain, KEY, IV);
	}

	public static String decrypt(final String data) {
		return cipher.decrypt(data, KEY, IV);
	}

	/** An empty element with the given attribute names and values; null values are left out. */
	public static String tag(final String name, final String... attributes) {
		final StringBuilder sb = new StringBuilder("<").append(name);
		for (int i = 0; i + 1 < attributes.length; i += 2)
			if (attributes[i + 1] != null) sb.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
		return sb.append("/>").toString();
	}

	public static String escape(final String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static Element child(final Element parent, final String name) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getNodeName())) return (Element) n;
		return null;
	}

	public static String text(final Element element) {
		return element == null ? null : element.getTextContent().trim();
	}

	static Element parse(final String xml) throws Refusal {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (final Exception e) {
			throw new Refusal("Invalid request", String.valueOf(e.getMessage()));
		}
	}

	private static String key(final String name) {
		return name.trim().toLowerCase(Locale.ROOT);
	}
}
