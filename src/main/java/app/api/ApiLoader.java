/*
 * Sends an API request whose payload inside the "api" element is encrypted, and turns the reply
 * into a typed response object. setRequest must come first, because the request supplies the URL
 * and the client id and device key that serve as IV and key for both directions. buildDocument
 * serializes the children of the "api" node, encrypts them and puts the result in their place as
 * text. The raw reply is copied to a file and reopened, then deliver parses it in one of two ways
 * chosen by streamMode. handleResult ends both paths by showing an error toast on failure and
 * telling the listener whether the call succeeded.
 */
package app.api;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.checksum.StreamCipherBuilder;
import app.checksum.CipherConfig;
import app.download.FileBackedLoader;
import app.download.ResultListener;
import app.hook.RequestHook;
import app.res.AppResources;
import app.util.AppContext;
import app.util.Assertions;
import app.util.ContextUtils;
import app.util.FileHelper;
import app.util.IoUtils;
import app.util.XmlPullReader;
import app.util.XmlReaderBase;
import app.util.XmlUtils;
import app.util2.DateUtil;
import app.util2.StringUtils;

import de.zentedor.tools.ui.ViewUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ApiLoader<TRequest extends ApiRequest, TResponse extends ApiResponse> extends FileBackedLoader<Integer, InputStream> implements RequestHook.Callback {

	/**
	 * Used only when streamMode is true; deliver sets its IV and key from the current request
	 * before each stream parse, so this instance carries per-request state.
	 */
	private final StreamCipherBuilder streamCipherConfig = new StreamCipherBuilder()
			.setChainMode(StreamCipherBuilder.ChainMode.cmCBC)
			.setKeySize(StreamCipherBuilder.KeySize.ks256)
			.setPadding(StreamCipherBuilder.PaddingMode.pmZeros);

	/**
	 * Shared by both directions of whole-document mode: CBC with a 256-bit key, zero padding,
	 * base64 text and key hashing, with the IV left out of the output, so both sides must derive
	 * the same IV from the client id.
	 */
	static final CipherConfig CIPHER_CONFIG = new CipherConfig()
			.setChainMode(CipherConfig.ChainMode.cmCBC)
			.setKeySize(CipherConfig.KeySize.ks256)
			.setPadding(CipherConfig.PaddingMode.pmZeros)
			.setBase64(true)
			.setHashKey(true)
			.setIncludeIv(false);

	private final Class<TResponse> responseClass;
	private TRequest request;
	/**
	 * String resource shown as a toast when no response is available; 0 turns the toast off.
	 */
	private int errorStringId = AppResources.errorMessage;

	public ApiLoader(Context context, Class<TResponse> responseClass) {
		super(context);
		this.responseClass = responseClass;
		setRequestBody(new RequestHook(this, false));
	}

	/**
	 * Without a request this yields null, which is passed straight to the cipher.
	 */
	private final String getRequestIv() {
		return (request != null) ? request.getClientId() : null;
	}

	private final String getRequestKey() {
		return (request != null) ? request.getDeviceKey() : null;
	}

	private final synchronized void notifyResult(TResponse response) {
	}

	/**
	 * A null response means failure. The toast appears only when the context is an Activity and
	 * errorStringId is non-zero. The listener gets true only for a non-null response whose
	 * isSuccess is true.
	 */
	private final void handleResult(TResponse response) {
		Context context = getContext();
		boolean success = false;
		if (response == null) {
			if ((context instanceof Activity) && (errorStringId != 0)) {
				if (Assertions.ENABLED) {
					Assertions.expectEqual(this, "show toast (" + StringUtils.getResourceStringOrEmpty(context, errorStringId) + ")");
				}
				ViewUtil.showToast((Activity) context, errorStringId, Toast.LENGTH_SHORT);
			}
		} else {
			response.hasMessageFor(context);
		}
		notifyResult(response);
		if (listener != null) {
			success = (response != null) && response.isSuccess();
			listener.onResult(this, success);
		}
	}

	public final ApiLoader<TRequest, TResponse> setListener(ResultListener listener) {
		this.listener = listener;
		return this;
	}

	private ResultListener listener;

	@SuppressWarnings("unchecked")
	private final TResponse createResponse() {
		// Returns null when no response class was given; deliver and parseResponse then report
		// failure.
		return (responseClass != null) ? ContextUtils.createInstance(responseClass) : null;
	}

	public final ApiLoader<TRequest, TResponse> setRequest(TRequest request) {
		this.request = request;
		// The URL follows the request's endpoint, so clearing the request also clears the URL.
		setUrl((request != null) ? request.getEndpoint() : null);
		return this;
	}

	@Override
	public final Document buildDocument(AppContext context) {
		if (request == null) return null;
		Document document = request.buildDocument();
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "Request (unencrypted)");
			Assertions.expectSame(this, document);
		}
		if (document == null) return null;
		boolean valid = true;
		Node root = XmlUtils.getRoot(document);
		Node child = XmlUtils.getChild(root, "api");
		if (child != null) {
			StringBuilder builder = new StringBuilder();
			Node newChild = null;
			// Always takes the first child, because the one before it has just been removed. A
			// failed removal stops the loop and skips encryption, leaving the document partly
			// emptied.
			do {
				newChild = child.getFirstChild();
				if (newChild != null) {
					builder.append(XmlUtils.toXmlString(newChild, false));
					valid = XmlUtils.removeChild(child, newChild);
				}
			} while (valid && (newChild != null));
			if (valid) {
				XmlUtils.setText(child, CIPHER_CONFIG.encrypt(builder.toString(), getRequestIv(), getRequestKey()));
				if (Assertions.ENABLED) {
					Assertions.expectSame(this, "Request (encrypted)");
					Assertions.expectSame(this, document);
				}
			}
			return valid ? document : null;
		}
		return null;
	}

	@Override
	protected final InputStream parseStream(InputStream value) {
		return value;
	}

	@Override
	protected final InputStream writeToFile(InputStream rawData, File targetFile) {
		FileHelper.copyStreamToFile(rawData, targetFile);
		FileHelper.closeStream(rawData);
		return FileHelper.openFileInputStream(targetFile);
	}

	/**
	 * Reads the encrypted text of the "api" node, clears it, decrypts it, and moves the decrypted
	 * nodes back in before the response reads the whole document. Returns null when there is no
	 * document, no request, or decryption gives null.
	 */
	private final TResponse parseResponse(Document document) {
		if ((document == null) || (request == null)) return null;

		Node root = XmlUtils.getRoot(document);
		Node child = XmlUtils.getChild(root, "api");
		String content = XmlUtils.getTextOr(child, null);
		XmlUtils.setText(child, null);

		String decrypted = CIPHER_CONFIG.decrypt(content, getRequestIv(), getRequestKey());

		if (decrypted == null) {
			return null;
		}
		// move the decrypted nodes into the api node of the response document
		Node decryptedRoot = XmlUtils.getRoot(XmlUtils.parseString("<xml>" + decrypted + "</xml>"));
		// The <xml> wrapper lets decrypted text containing several sibling elements parse as a
		// single document. Its first child is moved repeatedly until none are left or adoption
		// fails.
		if (decryptedRoot != null) {
			boolean valid = true;
			Node newChild;
			do {
				newChild = decryptedRoot.getFirstChild();
				if (newChild != null) {
					valid = XmlUtils.adoptAndAppend(document, child, newChild);
				}
			} while (valid && (newChild != null));
		}

		// The response reads the whole document, so it sees both the plain elements and the
		// decrypted ones under "api".
		TResponse response = createResponse();
		if (response != null) {
			response.readXml(getLoaderContext(), document);
			response.hasMessageFor(getContext());
		}
		return response;
	}

	/**
	 * false parses the full DOM and decrypts the "api" text; true pull-parses through a decrypting
	 * wrapper stream. It must be set before delivery.
	 */
	public boolean streamMode = false;

	@Override
	protected final void deliver(InputStream data) {
		final boolean calculation = Assertions.ENABLED;

		final Date start = calculation ? new Date() : null;

		if (!streamMode) {
			handleResult(parseResponse(XmlUtils.parse2(data)));
		} else {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "dataLoaded");
			}
			// Null data gives a null response, which handleResult reports as a failure.
			final TResponse response = (data != null) ? createResponse() : null;
			boolean valid = true;
			if (response != null) {
				streamCipherConfig.setIvString(getRequestIv()).setKeyString(getRequestKey());
				InputStream wrapper = EncryptingInputStream.wrap(data, streamCipherConfig, getRequestIv(), getRequestKey());
				data = wrapper;
				XmlReaderBase.ReaderBuilder builder = new XmlPullReader.Builder();
				((XmlPullReader.Builder) builder.setOptions(9)).setStream(data);
				valid = builder.parseWith(data, response);
			}
			// onReadFinished2 runs only after a successful pull parse.
			if ((response != null) && valid) response.onReadFinished2(getLoaderContext());

			// Closing the wrapper also closes the file stream it wraps.
			IoUtils.closeQuietly(data);
			handleResult(valid ? response : null);
		}
		// start is non-null here because both depend on Assertions.ENABLED.
		if (calculation) {
			Assertions.expectSame(this, "Load duration: " + (new Date().getTime() - DateUtil.toMillis(start)) + "ms");
		}
	}

	@Override
	protected final InputStream loadFromNetwork() {
		return loadStream();
	}

}
