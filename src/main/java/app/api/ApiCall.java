/*
 * Sends an API request whose XML body has the children of its api element replaced by their
 * encrypted text, and turns the reply into a response object. startRequest builds a stream request
 * from the endpoint, the timeout and a RequestHook that calls back into buildDocument. It then
 * picks a loader by the encrypted flag. DocumentLoadTask decrypts the api text of a parsed DOM and
 * grafts the plain nodes back in, while StreamLoadTask decrypts the stream itself and pull-parses
 * it. Both loaders use their request and session once and then drop them. ApiCallState and
 * ApiErrorState record whether a response's message was already shown.
 */
package app.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import dordetia.ApiCaller;
import app.callbacks.InstanceFactory;
import app.callbacks.ParcelWritable;
import app.callbacks.TaskException;
import app.checksum.StreamCipherBuilder;
import app.download.MimeTypes;
import app.hook.RequestHook;
import app.listener.IndexProvider;
import app.loader.DomLoader;
import app.loader.LoaderHolderTask;
import app.loader.ReaderTask;
import app.loader.ThreadedLoader;
import app.res.AppResources;
import app.text.CompositeText;
import app.ui.ExtendedIntent;
import app.ui.ValidationException;
import app.util.AppContext;
import app.util.Assertions;
import app.util.ContextUtils;
import app.util.ParcelUtils;
import app.util.IoUtils;
import app.util.XmlPullReader;
import app.util.XmlReaderBase;
import app.util.XmlUtils;
import app.util2.DateUtil;
import app.util2.TaskThread;
import app.util3.PairListener;
import de.zentedor.tools.ui.AsyncResultDialog;
import de.zentedor.tools.ui.BaseActivity;
import execution.Operation;
import execution.Runner;
import execution.ThrowingConsumer;
import io.request.StreamRequest;

import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * StreamLoadTask uses the request's client id as key and its device key as IV; the DOM path passes
 * the same two values to ApiLoader.CIPHER_CONFIG for both directions.
 */
public final class ApiCall<Req extends ApiRequest, Resp extends ApiResponse> implements RequestHook.Callback, ThrowingConsumer<Resp> {
	/**
	 * Task state for an AsyncResultDialog: createListener builds and starts the call, and runTask
	 * hands the result on. The done flag survives through saveState and restoreState but not
	 * through the Parcel, which carries only the callback.
	 */
	public static abstract class ApiCallState<Resp extends ApiResponse> implements AsyncResultDialog.StatefulTask<Resp>, Parcelable {
		private static final String logTag = ContextUtils.getClassName(ApiCallState.class);
		private static final String stateKey = logTag + "m";
		private boolean done = false;
		private PairListener.PairHandler<Context, ? super Resp> callback;

		protected ApiCallState() {}
		/**
		 * Must read exactly what writeToParcel writes: one nullable parcelable by name.
		 */
		protected ApiCallState(Parcel source) {
			callback = ParcelUtils.readParcelableByName(source);
		}

		public AsyncResultDialog.DialogArgs toWrapper() {
			return getDialogArgs();
		}

		public AsyncResultDialog.DialogArgs getDialogArgs() {
			return new AsyncResultDialog.DialogArgs(this);
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		/**
		 * Subclasses build the call from the session; createListener starts it at once.
		 */
		protected abstract ApiCall<? extends ApiRequest, ? extends Resp> createRequest(AppContext session);

		@Override
		public final void restoreState(Bundle state) {
			// A bundle without the key keeps the current value, so restoring the null that
			// saveState returns for an unfinished state changes nothing.
			done = state.getBoolean(stateKey, done);
		}

		@Override
		public final int runTask(BaseActivity activity, Resp result, AtomicReference<ExtendedIntent> cleanup) {
			int result2 = processResult(activity, result, cleanup);
			// The callback runs only when processResult returns -1; the default always does, so a
			// subclass returning anything else suppresses it.
			if (result2 == -1) {
				final PairListener.PairHandler<Context, ? super Resp> callback = this.callback;
				if (callback != null)
					callback.accept(activity, result);
			}
			return result2;
		}

		protected int processResult(BaseActivity activity, Resp result, AtomicReference<ExtendedIntent> cleanup) {
			// Shows the response's message only the first time; done then stays true and is saved,
			// so a result delivered again after a restore is not shown twice.
			if (!done) {
				done = true;
				result.hasMessage(activity);
			}
			return -1;
		}

		/**
		 * The bound requires a Parcelable callback because writeToParcel casts it to Parcelable.
		 */
		public final <E extends PairListener.PairHandler<Context, ? super Resp>&Parcelable> ApiCallState<Resp> withCallback(E callback) {
			this.callback = callback;
			return this;
		}

		@Override
		public Operation.CloseableOperation<? super ThreadedLoader.SimpleThreadedLoader<Resp>, ? super Object, ? extends Resp>  createListener(AppContext session) {
			return createRequest(session).startRequest(session);
		}

		@Override
		public final Bundle saveState() {
			// Only a true flag is stored; the default state saves nothing and returns null.
			if (done) {
				final Bundle b = new Bundle();
				b.putBoolean(stateKey, true);
				return b;
			}
			return null;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			ParcelUtils.writeNullableParcelableWithName(dest, (Parcelable) callback);
		}
	}
	/**
	 * Same show-once rule as ApiCallState for an error response, but the flag travels in a Parcel
	 * instead of a Bundle.
	 */
	public static final class ApiErrorState implements ParcelWritable {
		private boolean passwordSent;

		public ApiErrorState() {
			passwordSent = false;
		}

		public ApiErrorState(Parcel source) {
			passwordSent = ParcelUtils.readBoolean(source);
		}

		public final void reportError(ApiResponse response, Activity activity) {
			if (!passwordSent) {
				passwordSent = true;
				response.hasMessage(activity);
			}
		}

		@Override
		public final void writeParcel(Parcel dest) {
			ParcelUtils.writeBoolean(dest, passwordSent);
		}
	}
    private static final class DocumentLoadTask<Resp extends ApiResponse> extends DomLoader<ApiCaller, Resp> {
		private final int mode;
        private ApiRequest request;
        private AppContext session;

        DocumentLoadTask(InstanceFactory<? extends Resp, ? super Object> factory, ApiRequest request, AppContext session, int mode) {
            super(factory);
			this.request = request;
			this.session = session;
			this.mode = mode;
        }

		@Override
		protected final void release() {
			request = null;
			session = null;
			super.release();
		}

		@Override
		protected final void parseInto(ApiCaller caller, Document source, Resp result) throws InterruptedException, TaskException {
			final ApiRequest request;
			final AppContext session;
			{
				// Request and session are taken once and the fields cleared, so the task keeps no
				// references after parsing and a second call meets nulls in the checks.
				request = this.request;
				session = this.session;
				this.request = null;
				this.session = null;
				ValidationException.requireNotNull(request);
				ValidationException.requireNotNull(session);
			}
			// the encrypted text of the api node is replaced by the decrypted child nodes
			Node ndApi = XmlUtils.getChild(XmlUtils.getRoot(source), "api");
			// The text is read and then cleared, so the api element ends up holding only the
			// decrypted nodes.
			final String data = XmlUtils.getTextOr(ndApi, null);
			XmlUtils.setText(ndApi, null);
			final String xml = ApiLoader.CIPHER_CONFIG.decrypt(data, request.getClientId(), request.getDeviceKey());
			// The caller is checked again after each costly step: decrypting, parsing, grafting
			// and readXml.
			ApiCaller.Guard.check(caller);
			// A null decrypt result becomes the createError exception; with mode 0, as
			// startRequest passes, the message is "Invalid data".
			if (xml == null) {
				throw ApiCall.createError(mode);
			}

			// The wrapper lets a fragment with several top-level elements, such as <a/><b/>, parse
			// as one document whose root holds them all.
			final Node ndRoot = XmlUtils.getRoot(XmlUtils.parseString("<xml>" + xml + "</xml>"));
			ApiCaller.Guard.check(caller);
			if (ndRoot != null) {
				boolean res = true;
				// adoptAndAppend moves the node out of ndRoot, so getFirstChild yields the next
				// one; the loop ends when none are left or a move returns false.
				for (;;) {
					final Node nd = ndRoot.getFirstChild();
					if (nd == null || !res) {
						break;
					}
					res = XmlUtils.adoptAndAppend(source, ndApi, nd);
				}
			}
			ApiCaller.Guard.check(caller);
			result.readXml(session, source);
			ApiCaller.Guard.check(caller);
		}
	}
	private static final TaskException createError(int mode) {
		// A non-zero mode is used as a string resource id for the message, and zero uses the fixed
		// text; either way the exception is marked removable.
		return mode != 0 ? new TaskException(new CompositeText().appendResId(mode)).markRemovable() : new TaskException(new CompositeText().appendText("Invalid data")).markRemovable();
	}
	/**
	 * Chooses the loader in startRequest: true streams and decrypts the reply with StreamLoadTask,
	 * false parses it as a DOM with DocumentLoadTask.
	 */
	public boolean encrypted = false;
	/**
	 * Holds either a class to instantiate or a ready instance, depending on which constructor was
	 * used.
	 */
	private final InstanceFactory.ClassOrInstanceFactory<Resp> responseType;
	private final Req request;
	/**
	 * Connect timeout, read only in startRequest, so setTimeout must come before it.
	 */
	private int timeout = AppResources.DEFAULT_TIMEOUT;

	public ApiCall(Req request, Class<? extends Resp> responseClass) {
		this.request = request;
		this.responseType = new InstanceFactory.ClassOrInstanceFactory<>(responseClass);
	}

	public ApiCall(Req request, Resp response) {
		this.request = request;
		this.responseType = new InstanceFactory.ClassOrInstanceFactory<>(response);
	}

	@Override
	public final Document buildDocument(AppContext session) {
		Document xmlOriginal = request.buildDocument();
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "Request (unencrypted)");
			Assertions.expectSame(this, xmlOriginal);
		}
		if (xmlOriginal != null) {
			// the child nodes of the api node are replaced by their encrypted text
			final Node ndRoot = XmlUtils.getChild(XmlUtils.getRoot(xmlOriginal), "api");
			if (ndRoot != null) {
				final StringBuilder sb = new StringBuilder();
				boolean res = true;
				// Each child is serialized and then removed. For example, <api><a/><b/></api>
				// becomes an api element whose only text is the encrypted concatenation of both
				// serialized children.
				for (;;) {
					final Node nd = ndRoot.getFirstChild();
					if (nd != null) {
						sb.append(XmlUtils.toXmlString(nd, false));
						res = XmlUtils.removeChild(ndRoot, nd);
					}
					if (!res || nd == null) {
						break;
					}
				}
				// If a removal failed, no text is set and null is returned, rather than sending a
				// half-emptied api element.
				if (res) {
					XmlUtils.setText(ndRoot, ApiLoader.CIPHER_CONFIG.encrypt(sb.toString(), request.getClientId(), request.getDeviceKey()));
					if (Assertions.ENABLED) {
						Assertions.expectSame(this, "Request (encrypted)");
						Assertions.expectSame(this, xmlOriginal);
					}
				}
				return res ?  xmlOriginal : null;
			}
		}
		return null;
	}

	@Override
	public final void accept(Resp result) throws TaskException {
		final CompositeText errorMessage = result.buildError();
		if (errorMessage != null) {
			throw new TaskException(errorMessage).markRemovable();
		}
	}

	/**
	 * Registers this call as the request's listener, so, as a ThrowingConsumer of the response, it
	 * can reject a reply that carries an error.
	 */
	public final Runner.RunnableOperation<TaskThread, Resp> startRequest(AppContext session) {
		final StreamRequest.StreamTask stb = new StreamRequest.StreamTask(session);
		stb.setUrl(request.getEndpoint())
			.setRequestBody(new RequestHook(this, false))
			.setConnectTimeout(timeout);
		// DocumentLoadTask always gets mode 0 here, so its decryption failures use the fixed
		// "Invalid data" text.
		final StreamRequest result = StreamRequest.create(encrypted ? new StreamLoadTask<>(responseType, request, session) : new DocumentLoadTask<>(responseType, request, session, 0), stb);
		result.setListener(this);
		return result;
	}

	public final ApiCall<Req, Resp> setTimeout(int value) {
		this.timeout = value;
		return this;
	}

	/**
	 * Decrypts the reply while reading it and pull-parses it straight into the response, with no
	 * DOM in between.
	 */
	private static final class StreamLoadTask<Resp extends ApiResponse> extends ReaderTask<ApiCaller, InputStream, Resp, Resp> implements IndexProvider {
		/**
		 * One cipher per task: CBC with a 256-bit key and zero padding, keyed from the request in
		 * finish.
		 */
		private final StreamCipherBuilder cipher = new StreamCipherBuilder()
			.setChainMode(StreamCipherBuilder.ChainMode.cmCBC)
			.setKeySize(StreamCipherBuilder.KeySize.ks256)
			.setPadding(StreamCipherBuilder.PaddingMode.pmZeros)
			;
		private ApiRequest request;
		private AppContext session;

		@Override
		public final int[] getIndices() {
			// Returns the shared MimeTypes.commonTypeCodes array itself.
			return MimeTypes.commonTypeCodes;
		}

		StreamLoadTask(InstanceFactory.ClassOrInstanceFactory<Resp> response, ApiRequest request, AppContext session) {
			super(new LoaderHolderTask.SuppliedLoaderTask.ConstantLoaderTask<>(response));
			this.request = request;
			this.session = session;
		}

        @Override
        protected final void release() {
			request = null;
			session = null;
			super.release();
        }

		@Override
		protected Resp finish(ApiCaller caller, InputStream stream, Resp result) throws InterruptedException, TaskException {
			final ApiRequest request;
			final AppContext session;
			final Date loadStart;
			{
				// Taken once and cleared, as in DocumentLoadTask.
				request = this.request;
				session = this.session;
				this.request = null;
				this.session = null;
				ValidationException.requireNotNull(request);
				ValidationException.requireNotNull(session);

				// The start time is kept only when assertions are enabled, for the duration
				// message at the end.
				if (Assertions.ENABLED) {
					loadStart = new Date();
				} else {
					loadStart = null;
				}
			}
			{
				final String key = request.getClientId();
				final String iv = request.getDeviceKey();
				// The client id is the key and the device key is the IV, both given as strings.
				cipher.setKeyString(key).setIvString(iv);
				final EncryptingInputStream in2 = EncryptingInputStream.wrap(stream, cipher, key, iv);
				final XmlReaderBase.ReaderBuilder reader = new XmlPullReader.Builder();
				((XmlPullReader.Builder) reader.setOptions(9)).setStream(in2);
				// Parse errors come back as a value; the stream is closed before the check, so it
				// is also closed when an error is thrown.
				final Exception exception = reader.parseWithForError(in2, result, true);
				IoUtils.closeLogged(in2, false);
				if (exception != null) {
					throw new TaskException(exception).markRemovable();
				}

				// Runs only after the whole stream has parsed without error, before the final
				// caller check.
				result.onReadFinished2(session);
				ApiCaller.Guard.check(caller);
			}
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "Load duration: " + (new Date().getTime() - DateUtil.toMillis(loadStart)) + "ms");
			}
			return result;
		}
	}
}
