/*
 * Stand-in for the QR bonus part of the maker's cloud API (P7), written from the app's QR requests
 * and readers (qrcode.*, app.xml.state.*, app.model3.*). It serves the code generator that
 * app_config.xml urlGenerateQrCode names, on CloudApiServer's HTTP server (127.0.0.1:18080, path
 * /api/qr/), and keeps QR members and the codes it issued in memory. Every code is a PNG of a QR
 * code made with zxing's writer; its text is a bonus link that names the issued code, which it
 * answers with a page when the app opens it (scan).
 * The "api" node of QR calls is AES-encrypted with the app's cipher class under qrcode.QrBase's
 * built-in key and vector texts, since restApi cryptKey/cryptVector stay empty in app_qr_config.xml.
 */
package standin;

import app.checksum.CipherConfig;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class CloudQr {
	public static final String PATH = "/api/qr/";
	/** QrType ordinals the generator issues: employee 3, coupon 6, company invite 10. */
	public static final int EMPLOYEE = 3, COUPON = 6, COMPANY_INVITE = 10;
	/** The role that app_qr_config.xml administratorRoles lists: heads of a company. */
	public static final String ADMIN_ROLE = "Qr-Admin";
	private static final String KEY = "BASE64_KEY_PLACEHOLDER";
	private static final String IV = "BASE64_IV_PLACEHOLDER";

	/** A QR bonus member, tied to a cloud account by its name. */
	public static final class Member {
		/** Its key: the login parameter u that the app adds to bonus links, encrypted as the app decrypts it. */
		public final String id = cipher.encrypt(UUID.randomUUID().toString(), KEY, IV);
		public final String account;
		public final String company;
		public final boolean head;
		public String firstName, surname;
		/** Base64 PNG of the member's own code ("rsz"), which the app offers as its unlock code. */
		public String userCode;
		public int points;
		public final List<Code> codes = new ArrayList<>();

		Member(final String account, final String company, final boolean head) {
			this.account = account;
			this.company = company;
			this.head = head;
		}

		/** The "qru" node of the profile answer (app.model3.Itinerary) plus the user code ("rsz"). */
		public String toXml() {
			final String stop = CloudApiServer.tag("acc", "n", company, "ptn", company,
					"pts", String.valueOf(points), "atid", head ? "1" : "2");
			return "<qru id=\"" + id + "\" n=\"" + CloudApiServer.escape(account) + "\""
					+ (head ? " rol=\"" + ADMIN_ROLE + "\"" : "") + ">"
					+ CloudApiServer.tag("prf", "com", company, "fna", firstName, "sna", surname)
					+ "<acs>" + stop + "</acs></qru>"
					+ (userCode == null ? "" : CloudApiServer.tag("rsz", "v", userCode));
		}
	}

	/** A code the generator issued: its token, QrType ordinal and coupon points; who scanned it. */
	public static final class Code {
		public final String token = UUID.randomUUID().toString().replace("-", "");
		public final int type;
		public final int points;
		public Member scannedBy;

		Code(final int type, final int points) {
			this.type = type;
			this.points = points;
		}

		/** The text of the code's image: a bonus link (app_qr_config.xml briteRexDetectionUrlParts). */
		public String link() {
			return "http://127.0.0.1:" + CloudApiServer.PORT + PATH + "Code?a=" + token;
		}
	}

	private static final Map<String, Member> members = new HashMap<>();
	private static final CipherConfig cipher = new CipherConfig()
			.setChainMode(CipherConfig.ChainMode.cmCBC)
			.setKeySize(CipherConfig.KeySize.ks256)
			.setPadding(CipherConfig.PaddingMode.pmZeros)
			.setBase64(true)
			.setHashKey(true)
			.setIncludeIv(false);
	private static final HttpHandler handler = CloudQr::handle, scanHandler = CloudQr::scan;

	private CloudQr() {
	}

	/** Starts CloudApiServer and adds the QR path to its HTTP server (once per class loader). */
	public static void start() {
		CloudApiServer.start();
		CloudApiServer.mount(PATH, handler);
		CloudApiServer.mount(PATH + "Code", scanHandler);
	}

	/** Makes the cloud account a QR member of the company; a head gets the admin role. */
	public static synchronized Member addMember(final String account, final String company, final boolean head) {
		final Member member = new Member(account, company, head);
		members.put(key(account), member);
		return member;
	}

	public static synchronized Member member(final String account) {
		return members.get(key(account));
	}

	/** The QR nodes of the account's profile answer (GetProjects); empty for no QR member. */
	public static synchronized String profileXml(final String account) {
		final Member member = members.get(key(account));
		return member == null ? "" : member.toXml();
	}

	/** GenerateQrCode: one code per "tas" (coupon with points) or "ast" (ticket) of the request. */
	static synchronized String generate(final Element api) throws CloudApiServer.Refusal {
		final Element usr = CloudApiServer.child(api, "usr");
		Member member = null;
		for (final Member m : members.values())
			if (usr != null && m.id.equals(usr.getAttribute("id"))) member = m;
		if (member == null) throw new CloudApiServer.Refusal("Access denied", "Not a member of the bonus programme");
		if (!member.head) throw new CloudApiServer.Refusal("Access denied", "Only the head of the company issues codes");
		final StringBuilder answer = new StringBuilder();
		for (Node n = api.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !("tas".equals(n.getNodeName()) || "ast".equals(n.getNodeName()))) continue;
			final Element item = (Element) n;
			final int type = Integer.parseInt(item.getAttribute("qrt"));
			if (type != COUPON && type != EMPLOYEE && type != COMPANY_INVITE)
				throw new CloudApiServer.Refusal("Invalid request", "No code of type " + type);
			final Code code = new Code(type, "tas".equals(n.getNodeName()) ? Integer.parseInt(item.getAttribute("pts")) : 0);
			member.codes.add(code);
			final int w = Integer.parseInt(item.getAttribute("w")), h = Integer.parseInt(item.getAttribute("h"));
			answer.append(CloudApiServer.tag("ast", "v", URLEncoder.encode(png(code.link(), w, h), StandardCharsets.UTF_8),
					"w", String.valueOf(w), "h", String.valueOf(h), "typ", item.getAttribute("typ"), "qrt", String.valueOf(type)));
		}
		return answer.toString();
	}

	/** Base64 of a PNG showing the text as a QR code of the given size. */
	static String png(final String text, final int width, final int height) throws CloudApiServer.Refusal {
		try {
			final BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
			final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++) image.setRGB(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return Base64.getEncoder().encodeToString(out.toByteArray());
		} catch (final Exception e) {
			throw new CloudApiServer.Refusal("Invalid request", "No code for a size of " + width + " x " + height);
		}
	}

	/**
	 * Code: the link of an issued code (a the token) as the app opens it, with the login parameter u
	 * of the member who scanned it. The first scan is recorded and gives the member the code's points;
	 * a plain page says so. A token never issued, or one scanned before, gets a refusal page.
	 */
	private static void scan(final HttpExchange exchange) throws IOException {
		final Map<String, String> query = CloudDevices.form(String.valueOf(exchange.getRequestURI().getRawQuery()));
		String title = "Code refused", text = "This code was not issued or was used already";
		int status = 403;
		final String key = cipher.encrypt(query.get("u"), KEY, IV);
		synchronized (CloudQr.class) {
			Code code = null;
			Member issuer = null, member = null;
			for (final Member m : members.values()) {
				for (final Code c : m.codes)
					if (c.token.equals(query.get("a")) && c.scannedBy == null) {
						code = c;
						issuer = m;
					}
				if (m.id.equals(key)) member = m;
			}
			if (code != null && member == null) text = "Please log in to the bonus programme first";
			else if (code != null) {
				code.scannedBy = member;
				member.points += code.points;
				status = 200;
				title = code.type == COUPON ? "Coupon" : code.type == EMPLOYEE ? "Employee code" : "Company invitation";
				text = title + " of " + issuer.company + " scanned by " + member.account + ": " + code.points + " points, " + member.points + " in all";
			}
		}
		CloudApiServer.reply(exchange, status, "text/html", "<html><body><h1>" + CloudApiServer.escape(title) + "</h1><p>"
				+ CloudApiServer.escape(text) + "</p></body></html>");
	}

	private static void handle(final HttpExchange exchange) throws IOException {
		final String path = exchange.getRequestURI().getPath();
		String root = "qr", answer;
		int status = 200;
		try {
			final Element request = CloudApiServer.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			root = request.getTagName();
			final String plain = cipher.decrypt(CloudApiServer.text(CloudApiServer.child(request, "api")), KEY, IV);
			if (plain == null) throw new CloudApiServer.Refusal("Invalid request", "The api node could not be decrypted");
			if (!path.equals(PATH + "GenerateQrCode")) throw new CloudApiServer.Refusal("Invalid request", "No method " + path);
			answer = "<" + root + "><api version=\"1.0\">" + cipher.encrypt(generate(CloudApiServer.parse("<xml>" + plain + "</xml>")), KEY, IV)
					+ "</api><suc v=\"true\"/></" + root + ">";
		} catch (final CloudApiServer.Refusal r) {
			answer = "<" + root + "><api version=\"1.0\">" + cipher.encrypt(CloudApiServer.tag("msg", "hl", r.headline, "v", r.getMessage()), KEY, IV)
					+ "</api></" + root + ">";
		} catch (final RuntimeException e) {
			status = 500;
			answer = String.valueOf(e);
		}
		CloudApiServer.reply(exchange, status, answer);
	}

	private static String key(final String name) {
		return name.trim().toLowerCase(Locale.ROOT);
	}
}
