/*
 * Describes a signed JSON request that registers this app's FCM client with the push server. The
 * constructor takes the request type from a fixed table, and setServerToken must be called before
 * the body is written, or writeTo throws. writeTo emits the client fields and a 64-byte random
 * value in Base64. It also emits a token made by encrypting the app id with key material digested
 * from those fields and the app secret. prepareConnection and writeBody route through
 * SignedTransfer with a signer built from the RSA key.
 */
package app.push;

import android.content.Context;

import app.checksum.AuthenticatedCipher;
import app.checksum.CipherSuite;
import app.checksum.RsaKey;
import v7.ExtraInfo;
import app.hash.ChecksumOutputStream;
import app.hash.Checksums;
import w7.TransformInfo;
import app.push.config.PushSettings;
import app.push.config.ServerConfig;
import app.signing.SignedTransfer;
import app.signing.Signer;
import app.signing.Signers;
import app.util.AppContext;
import app.util.Base64Codec;
import app.util.ChainWriter;
import app.util.ContextUtils;
import app.util.JsonWriter;
import app.util2.ArrayUtils;
import app.util2.ByteUtils;
import app.util2.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.SecureRandom;

final
class TokenRequest implements JsonWriter.DataObjectBody<AppContext>, TransformInfo, ExtraInfo
{
	/**
	 * Indexed by the constructor's type argument: 0 is create, 1 is update and 2 is the
	 * third-party user update; any other index throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] TYPES = new String[] { "CLIENT_CREATE", "CLIENT_UPDATE", "3RD_PARTY_UPDATE_USER", };

	private final String appId;
	private final String type;
	private final RsaKey signer;
	/**
	 * Null until setServerToken is called; writeTo rejects a null or empty value.
	 */
	private String serverToken = null;

	TokenRequest(String appId, int type, RsaKey key)
	{
		this.appId = appId;
		this.type = TYPES[type];
		this.signer = key;
	}

	private
	final
	Signer getSigner()
	{
		return Signers.forKey(this.signer);
	}

  @Override
	public
	final
	void prepareConnection(AppContext context, URLConnection connection) throws IOException
	{
		SignedTransfer.prepareConnection(context, connection, getSigner(), this);
	}

	final
	String getType()
	{
		return type;
	}

  @Override
	public final String getContentType(AppContext context)
	{
		return "text/plain; charset=utf-8";
	}

	/**
	 * Built on first use and then reused; it delegates to writeBytes.
	 */
	private static ChainWriter.Encoder<byte[]> serializer;

	private static final ChainWriter.Encoder<byte[]> getBodyEncoder()
	{
		if (serializer == null)
		{
			serializer = (chainWriter, data) -> writeBytes(chainWriter, data);
		}
		return serializer;
	}

	private static void writeBytes(ChainWriter chainWriter, byte[] data) throws IOException {
		final Base64Codec.BlockBuffer blockBuffer = new Base64Codec.BlockBuffer(chainWriter, 2, 11);
		blockBuffer.write(data, 0, data.length);
		blockBuffer.close();
	}

  @Override
	public
	final
	void writeTo(JsonWriter.ObjectWriter body, AppContext context) throws IOException
	{
		final String serverToken = this.serverToken;
		// Checked first, so no random bytes or digest are produced without a server token.
		if (StringUtils.isEmpty(serverToken))
			throw new IOException("Server token not defined!");
		final Context appContext = context.getAppContext();
		final String appName = StringUtils.nullToEmpty(ContextUtils.getPackageName2(appContext));
		final byte[] crypto = new byte[64];
		// Draws fresh random bytes until ByteUtils.hasMixedSigns accepts the buffer; the same
		// bytes go into both the rnd field and the digest.
		do
			new SecureRandom().nextBytes(crypto);
		while (!ByteUtils.hasMixedSigns(crypto));
		final ServerConfig config = PushSettings.get(context);
		final String appId = config.getAppId();
		body.writeInt("ver", 1);
		body.writeString("cat", "CLIENT");
		body.writeString("stk", serverToken);
		body.writeString("app", appName);
		body.writeString("id", appId);
		body.writeString("cmp", "Android");
		body.writeString("typ", "FCM");
		body.writeWithWriter(crypto, "rnd", getBodyEncoder());
		body.writeString("prm", this.type);
		{
			// The MAC size is set on the cipher before it is keyed below.
			final AuthenticatedCipher auth = new AuthenticatedCipher(CipherSuite.HashType.getDefault(), CipherSuite.PaddingType.getDefault()).reset().setMacSize(11);
			final byte[] secretKey = config.getSecretKey();
			final Charset charset = StringUtils.charsetOrDefault(StringUtils.UTF_8);
			byte[] key, authData;
			{
				// key material is a digest over the request fields and the app secret
				final Checksums checksum = new Checksums.Standard(); {
					final OutputStream authStream = new ChecksumOutputStream(checksum);
					final OutputStreamWriter helper = new OutputStreamWriter(authStream, charset);
					helper.write(appName);
					// Flushes the buffered text before raw bytes are written to the underlying
					// stream; without this the appName text would reach the digest after secretKey
					// and change the key.
					helper.flush();
					authStream.write(secretKey);
					helper.write("FCM");
					helper.write("Android");
					helper.write(serverToken);
					// Same reason: the server token must enter the digest before the random bytes.
					helper.flush();
					authStream.write(crypto);
					helper.write(appId);
					helper.write(this.type);
					// close pushes the last strings into the digest before digest() reads it.
					helper.close();
				}
				final byte[] digest = checksum.digest();
				// Digest bytes 0–31 become the cipher key and bytes 32–47 the associated data.
				key = ArrayUtils.copyPadded(digest, 0, 32);
				authData = ArrayUtils.copyPadded(digest, 32, 16);
			}
			auth.doFinal(key, false);
			auth.setAssociatedData(authData, false);
			// The encrypted value is the constructor's appId, while the id field and the digest
			// use config.getAppId().
			final String token = auth.encryptToString(StringUtils.toBytes(this.appId, charset));
			body.writeString("tkn", token);
		}
	}

  @Override
	public final void writeBody(AppContext context, OutputStream stream) throws IOException
	{
		SignedTransfer.writeBody(context, stream, getSigner(), this);
	}

	final
	void setServerToken(String serverToken)
	{
		this.serverToken = serverToken;
	}
}
