package app.signing;

import android.util.Base64;

import app.util.AppContext;
import app.util.JsonWriter;
import app.util2.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URLConnection;

/**
 * Sends a JSON document with its signature, as one line of text: the Base64 of the document, a
 * dot, the Base64 of the signature. It goes into a header when the body carries other data, or
 * makes the body itself.
 */
public final class SignedTransfer
{
	public static final String HEADER = "X-Signed-Token";

	private SignedTransfer()
	{
	}

	private static String signedText(AppContext context, Signer signer, JsonWriter.DataObjectBody<AppContext> document) throws IOException
	{
		final StringWriter json = new StringWriter();
		new JsonWriter().writeValue(context, json, document);
		final byte[] data = StringUtils.toBytes(json.toString(), StringUtils.UTF_8);
		// NO_WRAP keeps the text on one line, which a header value needs. The signature covers
		// exactly the UTF-8 bytes that are encoded, so it must be checked against the decoded
		// bytes, not against a document serialised again.
		return Base64.encodeToString(data, Base64.NO_WRAP) + '.' + Base64.encodeToString(signer.sign(data), Base64.NO_WRAP);
	}

	public static void prepareConnection(AppContext context, URLConnection connection, Signer signer, JsonWriter.DataObjectBody<AppContext> document) throws IOException
	{
		connection.setRequestProperty(HEADER, signedText(context, signer, document));
	}

	public static void writeBody(AppContext context, OutputStream out, Signer signer, JsonWriter.DataObjectBody<AppContext> document) throws IOException
	{
		// The body is the same text as the header value, with no trailing line break.
		out.write(StringUtils.toBytes(signedText(context, signer, document), StringUtils.UTF_8));
	}
}
