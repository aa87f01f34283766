/*
 * Fetches a URL over HTTP or HTTPS on a task thread and returns the response body as an
 * InputStream, with an optional cache of the body text. Callers configure the loader through the
 * chained setters; loadStream then runs loadStreamInternal, which tries the cache, applies the
 * one-shot URL transform and calls fetchStream. fetchStream opens the connection, sets headers and
 * body, follows redirect codes recursively and hands the final response to handleResponse. Error
 * text, hasError, loadPending, the status code and the content length are fields shared by these
 * steps and read afterwards through the getters. Interruption can be redirected to another thread
 * set with setInterruptTarget.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.util.AppContext;
import app.util.Assertions;
import app.util.BundleAccessor;
import app.util.CaptureConfig;
import app.util.IntentBuilder;
import app.util.IoUtils;
import app.util.PermissionUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import app.text.CompositeText;
import de.zentedor.tools.ui.BaseActivity;
import app.res.Strings;
import app.callbacks.ErrorSource;
import app.callbacks.ThreadInterruptHandler;
import app.util2.ListenerRegistry;
import app.util2.TaskThread;
import app.util2.MathUtils;
import app.util2.StringUtils;
import v7.ExtraInfo;
import v7.ProcessorInfo;
import w7.FailureListener;
import w7.ResponseListener;
import w7.TransformInfo;

/**
 * HTTP/HTTPS loader
 * @param <IdentifierType> Identifier type
 */
@SuppressWarnings("WeakerAccess")
public abstract class ConnectionLoader<IdentifierType> extends TaskThread implements ErrorSource {
    /**
     * fetchStream throws once a redirect arrives at a depth above this; with depth counted from 0,
     * 21 redirects are followed and the 22nd fails.
     */
    private static final int MAX_REDIRECT_COUNT = 20;

    /**
     * Built lazily from context by getLoaderContext unless set through setLoaderContext, and
     * passed to every listener, URL processor and request body.
     */
    @Nullable
    private AppContext loaderContext = null;
    private final Context context;
    private final boolean autoRegister;

    private String url;
    /**
     * Applied once to url by applyUrlTransform and then dropped; it is also cleared on a failure,
     * a cache hit or a missing URL.
     */
    private ProcessorInfo urlModifier;
    /**
     * A non-null body turns the request into a POST. It is cleared after the final non-redirect
     * response, so redirected requests still send it and later loads are GET unless a body is set
     * again.
     */
    private ExtraInfo requestBody;
    private ErrorListener<IdentifierType> errorListener = null;
    /**
     * Null means interruption works on this thread itself; once set, interrupt and isInterrupted
     * work on the referenced thread instead.
     */
    @Nullable
    private AtomicReference<Thread> interruptTarget = null;
    private String tag = null;
    private String contentType = null;
    /**
     * Null keeps the connection's default timeout; setConnectTimeout maps zero and negatives to
     * null.
     */
    private Integer connectTimeout = null;
    private boolean gzipBody = false;

    private Network network = null;
    /**
     * Connection of the latest request; fetchStream disconnects it before opening the next, and
     * its type decides whether the next request may leave HTTPS.
     */
    private HttpURLConnection connection = null;
    private boolean acceptGzip = true;
    /**
     * Length from the response headers, -1 when unknown, or the stored size when the body came
     * from the cache.
     */
    private long contentLength = 0;
    private boolean responseGzipped = false;

    /**
     * Set from the outcome of each loadStreamInternal call: true when no stream was produced,
     * false after a cache hit or a stream from the network.
     */
    protected boolean loadPending = true;
    protected boolean hasError = false;
    /**
     * Stays -1 until a response arrives; after a redirect chain it holds the code of the last
     * response.
     */
    private int responseCode = -1;
    /**
     * Resource id placed first in each error text built by setErrorMessage; 0 means the plain word
     * Error is used.
     */
    private int errorResId = Strings.defaultError;
    private CompositeText error = null;
    /**
     * Null disables the size check; otherwise responses larger than this or of unknown length are
     * rejected.
     */
    private Long maxContentSize = null;
    private List<FailureListener> failureListeners = null;
    private List<TransformInfo> requestListeners = null;
    private List<ResponseListener> responseListeners = null;

    /**
     * With autoRegister false, registerSelf is a no-op, so such loaders are never added to the
     * ListenerRegistry by this class.
     */
    protected ConnectionLoader(final Context context, final boolean autoRegister) {
        super();
        this.context = context;
        this.autoRegister = autoRegister;
        if(autoRegister) registerSelf(context); //Autoregister: Kann von Spezialfällen deaktiviert werden
    }

    /**
     * Registriert diesen Loader, sofern die automatische Registrierung aktiv ist.
     * @param context Objekt, das mit diesem Loader verbunden ist
     */
    protected final void registerSelf(final Object context){
        if(autoRegister){
            ListenerRegistry.addListener(this, context);
        }
    }

    /**
     * Prüft, ob bereits eine Error-Meldung gesetzt wurde. Wird dies nicht gemacht, so wird automatisch ein
     * Error-Code gesetzt.
     */
    private void ensureErrorSet(){
        // Used when a load yields no stream: keeps a message set by an earlier step, otherwise
        // builds the default one without detail text.
        if(error == null){
            setErrorMessage(null);
        }
    }

    public final ConnectionLoader<IdentifierType> setRequestBody(@Nullable final ExtraInfo body){
        requestBody = body;
        return this;
    }

    /**
     * Füllt Informationen zu einer CaptureConfiguration in den Loader ein.
     * @param config CaptureConfiguration
     * @return This
     */
    public final ConnectionLoader<IdentifierType> applyConfig(@Nullable final CaptureConfig config){
        // A null config changes nothing. Only advanced configs bring a URL processor, body and
        // request listener, each replacing current state only when non-null; the URL is taken from
        // config.getName() in every case.
        if(config != null){
            if(config.isAdvanced()){
                final ProcessorInfo modifier = config.getProcessorInfo();
                final ExtraInfo body        = config.getExtraInfo();
                final TransformInfo info    = config.getTransformInfo();
                if(modifier != null) urlModifier = modifier;
                if(body != null) requestBody            = body;
                if(info != null) addRequestListener(info);
            }
            setUrl(config.getName());
        }
        return this;
    }

    /**
     * Registriert einen Listener, der bei Fehlern benachrichtigt wird.
     * @param listener Failure-Listener.
     * @return This
     */
    @SuppressWarnings("WeakerAccess,unused")
    public final ConnectionLoader<IdentifierType> addFailureListener(@Nullable final FailureListener listener) {
        // The list is created on first use, and notifyFailure calls the listeners in the order
        // they were added.
        if(failureListeners == null) failureListeners = new ArrayList<>(1);
        failureListeners.add(listener);
        return this;
    }

    /**
     * Standard-Fehlermeldung, wenn keine Fehlernachricht überschrieben wird.
     * @param resId Fehlermeldung. Wenn 0 ist, so wird "Error" angezeigt.
     * @return This
     */
    public final ConnectionLoader<IdentifierType> setErrorResId(@StringRes final int resId) {
        errorResId = resId;
        return this;
    }

    public final ConnectionLoader<IdentifierType> setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Füge einen Listener ein, der Anfragen modifizieren kann.
     * @param listener Listener
     * @return This
     */
    public final ConnectionLoader<IdentifierType> addRequestListener(@Nullable final TransformInfo listener) {
        if (requestListeners == null) requestListeners = new ArrayList<>(1);
        requestListeners.add(listener);
        return this;
    }

    public final ConnectionLoader<IdentifierType> setConnectTimeout(final int connectTimeout) {
        // Example: 0 or -5 becomes null and keeps the default timeout, while 3000 is applied by
        // fetchStream as the connect timeout in milliseconds.
        this.connectTimeout = connectTimeout <= 0 ? null : connectTimeout;
        return this;
    }

    public final ConnectionLoader<IdentifierType> setMaxContentSize(final long maxContentSize) {
        this.maxContentSize = maxContentSize;
        return this;
    }

    /**
     * Legt Gzip-Compression fest.
     * Bei Gzip-Compression wird der Request kleiner übermittelt.
     * @param gzipBody True, wenn gzip-Compression verwendet werden soll.
     * @return This
     */
    @SuppressWarnings("UnusedReturnValue")
    public final ConnectionLoader<IdentifierType> setGzipBody(final boolean gzipBody) {
        this.gzipBody = gzipBody;
        return this;
    }

    public final ConnectionLoader<IdentifierType> setNetwork(@Nullable final Network network) {
        this.network = network;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public final ConnectionLoader<IdentifierType> addResponseListener(@Nullable final ResponseListener listener){
        if(responseListeners == null) responseListeners = new ArrayList<>(1);
        responseListeners.add(listener);
        return this;
    }

    protected void notifyResponseListeners(final HttpURLConnection httpConnection, final int responseCode) {
        // Listeners are skipped once the loader is interrupted; an exception from one stops the
        // rest, and handleResponse turns it into the load error.
        if(responseListeners != null && !isInterrupted()) {
            final AppContext context = getLoaderContext();
            for(ResponseListener listener : responseListeners) {
                listener.onResponse(context, httpConnection, responseCode);
            }
        }
    }

    /**
     * Reads the Location header, URL-decodes it as UTF-8 and resolves it against the current URL,
     * so a relative location is turned into an absolute one before the next request.
     */
    private static String resolveRedirect(final HttpURLConnection connection, final URL url)
            throws UnsupportedEncodingException, MalformedURLException {
        final String location = connection.getHeaderField("Location");
        if(location == null) throw new MalformedURLException("Location in header not found!");
        final String redirectUrl = URLDecoder.decode(location, "UTF-8");
        return new URL(url, redirectUrl).toExternalForm();
    }

    /**
     * Covers 300, 301, 302, 303, 307 and 308; any other code goes to handleResponse.
     */
    private static boolean isRedirectCode(final int responseCode) {
        switch(responseCode) {
            case HttpURLConnection.HTTP_MULT_CHOICE:
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case 308: // HTTP_PERM_REDIRECT
            case 307: // HTTP_TEMP_REDIRECT
                return true;
            default:
                return false;
        }
    }

    /**
     * Only 400 to 505 inclusive count as failure: 200 or 304 pass, 404 fails, and a code such as
     * 599 passes. Subclasses may override this.
     */
    protected boolean isSuccessCode(final int responseCode) {
        return responseCode < 400 || responseCode > 505;
    }

    protected final Context getContext(){ return context; }

    /**
     * Created on the first call from the plain Context and then reused; a value set through
     * setLoaderContext before loading is used instead.
     */
    protected final AppContext getLoaderContext(){
        if(loaderContext == null) loaderContext = new AppContext(context);
        return loaderContext;
    }

    protected final void setLoaderContext(final AppContext loaderContext){
        this.loaderContext = loaderContext;
    }

    protected final synchronized void cancelLoad() {
        interrupt();
    }

    protected final void setError(@Nullable final CompositeText error) { this.error = error; }

    /**
     * Überschreibe diese Methode, wenn Sie nur valide Inhalts-Dateitypen akzeptieren.
     * @param contentType Konzept Content-Type
     * @return True, wenn der Content-Type akzeptiert wird.
     */
    protected boolean isAcceptedContentType(final String contentType) { return true; }

    protected final synchronized boolean hasErrorListener() {
        return errorListener != null;
    }

    /**
     * Exceptions thrown by the listener are caught here so reporting never breaks the caller;
     * without a listener the call does nothing.
     */
    protected final synchronized void reportError(final Exception exception, final String res) {
        try {
            if(Assertions.ENABLED) Assertions.expectNotSame(this, exception);
            final ErrorListener<IdentifierType> listener = errorListener;
            if(listener != null) listener.onError(this, exception, res);
        } catch (Exception e) {
            if(Assertions.ENABLED) Assertions.expectNotSame(this, e);
        }
    }

    /**
     * @return True, wenn beim letzen Lade-Request ein Fehler aufgetreten ist.
     */
    public final boolean hasFailed() {
        return hasError;
    }

    @Override
    @Nullable
    public final CompositeText getError() {
        return error;
    }

    /**
     * Prüft, ob bei einem Ladevorgang ein Fehler aufgetreten ist. Das heißt, dass entweder keine Ressource zugreifbar
     * war oder ein Fehler beim Schreiben aufgetreten ist.
     *
     * @return True, wenn ein Fehler aufgetreten ist.
     */
    public final boolean isLoadPending() {
        return loadPending;
    }

    public final int getStatusCode() {
        return responseCode;
    }

    protected final boolean isResponseGzipped() {
        return responseGzipped;
    }

    protected final long getContentLength(){ return contentLength; }

    private void setResponseGzipped(boolean gzipped) {
        responseGzipped = gzipped;
    }

    /**
     * Runs when a load ends without a stream, unless interrupted; an exception from a listener is
     * caught and ends the loop.
     */
    protected void notifyFailure() {
        if(Assertions.ENABLED) Assertions.expectNotSame(this, "establish connection failed");
        if (failureListeners != null && !isInterrupted()) {
            try {
                final AppContext context = getLoaderContext();
                for(FailureListener listener : failureListeners) {
                    listener.onFailure(this, context);
                }
            }catch(Exception e){
                Assertions.expectFlag(this, e, true);
            }
        }
    }

    /**
     * Returns the response stream, or null with an error set when the URL is null or empty or the
     * response is rejected. Redirects recurse with the count raised by one. Malformed URL,
     * encoding and SSL errors become an error here; other exceptions, such as the redirect limit
     * or a step from HTTPS to plain HTTP, go up to loadStreamInternal.
     */
    private InputStream fetchStream(final String url, final int redirects, final boolean sourceStream)
            throws Exception {
        if (url == null || url.isEmpty()) {
            setErrorMessage("invalid url");
            return null;
        }
        if(Assertions.ENABLED) Assertions.expectEqual(this, "load url: " + url);

        InputStream in = null;
        try {
            boolean isSecure = false;
            // Records whether the previous connection used HTTPS before dropping it; during a
            // redirect this is the connection that answered with the redirect.
            if(connection != null) {
                isSecure = connection instanceof HttpsURLConnection;
                connection.disconnect();
            }
            URL u = new URL(url);
            connection = openConnection(u, network);
            // Refuses a step from an HTTPS connection to a plain one, for example a redirect to an
            // http URL. The check compares with whatever connection is still held, so it also
            // applies when a new load follows an HTTPS load on the same loader without
            // disconnectConnection in between.
            if ((isSecure) && (!(connection instanceof HttpsURLConnection))) {
                throw new IOException("Unsafe redirect!");
            }
            if(connectTimeout != null) connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod(requestBody != null ? "POST" : "GET");
            if(Assertions.ENABLED) Assertions.expectEqual(this, "URL (" + connection.getRequestMethod() + "): " + url);

            // Headers must be set before the body is written and before connect, since the
            // connection no longer accepts request properties once connected.
            applyRequestHeaders(connection);
            logRequestHeaders(connection);

            writeRequestBody(connection);

            connection.connect();
            if(Assertions.ENABLED) Assertions.expectEqual(this, "url loaded: " + url);

            // getResponseCode performs the request if needed and waits for the status line.
            final int responseCode = readResponseCode(connection);
            this.responseCode = responseCode;
            if (isRedirectCode(responseCode)) {
                if (redirects > MAX_REDIRECT_COUNT) {
                    throw new IOException("Too many redirects: " + redirects);
                }
                in = fetchStream(resolveRedirect(connection, u), redirects + 1, sourceStream);
            } else {
                //Post-Request setzten...
                requestBody = null;
                in = handleResponse(connection, responseCode, sourceStream);
            }
        } catch(MalformedURLException | UnsupportedEncodingException | SSLException e) {
            // Resets the URL processor and body so a later load starts from a plain request; the
            // returned stream stays null.
            setErrorFrom(e);
            hasError = true;
            urlModifier = null;
            requestBody = null;
            Assertions.expectNotSame(this, e);
        }
        return in;
    }

    private static HttpURLConnection openConnection(final URL url, @Nullable final Network network)
            throws IOException {
        final URLConnection conn;
        // Network.openConnection needs API 21, so older devices and a null network use the default
        // route.
        if(network == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            conn = url.openConnection();
        } else {
            conn = network.openConnection(url);
        }

        if(conn instanceof HttpURLConnection) {
            final HttpURLConnection connection = (HttpURLConnection) conn;
            // Caches are off so each load reaches the server; the platform itself follows
            // same-protocol redirects, and fetchStream handles redirect codes that still come
            // back.
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            return connection;
        }
        if(conn == null) {
            throw new IOException("connection is null!");
        } else {
            throw new IOException("connection not an instance of " + HttpURLConnection.class.getSimpleName() +
                    ": " + conn.getClass().getSimpleName());
        }
    }

    @SuppressWarnings({"CharsetObjectCanBeUsed", "UseOfObsoleteDateTimeApi"})
    @Nullable
    private InputStream handleResponse(final HttpURLConnection connection, final int responseCode, final boolean sourceStream)
            throws IOException {
        // Content length is checked and response listeners run before the status is judged, so an
        // oversized body fails even with an error status, and listeners see every final response.
        logResponseHeaders(connection);
        try {
            checkContentLength(connection);
            notifyResponseListeners(connection, responseCode);
        } catch (Exception e) {
            Assertions.expectFlag(this, e, false);
            hasError = true;
            setErrorFrom(e);
            return null;
        }
        // A successful code still fails when isAcceptedContentType rejects the type given in the
        // response header.
        if (isSuccessCode(responseCode)) {
            final String contentType = connection.getContentType();
            if(Assertions.ENABLED) Assertions.expectSame(this, "Response-Content-Type: " + contentType);
            if (isAcceptedContentType(contentType)) {
                return readResponseStream(connection, sourceStream);
            }
            hasError = true;
            setErrorMessage("Invalid Content-Type: " + contentType);
        } else {
            hasError = true;
            // The error text carries the bare code; a 404 response gives the default message
            // followed by (404).
            setErrorMessage(MathUtils.intToString(responseCode));
            if(Assertions.ENABLED) Assertions.expectNotSame(this, "Invalid Response-Code: " + responseCode);
        }
        return null;
    }

    private static int readResponseCode(final HttpURLConnection connection) throws IOException {
        final int code = connection.getResponseCode();
        if (Assertions.ENABLED) Assertions.expectSame(connection, "Response-Code: " + code);
        return code;
    }

    /**
     * An explicit contentType field wins; otherwise the body supplies one, and a GET with neither
     * sends no Content-Type.
     */
    private void applyContentType(final URLConnection connection) {
        String contentType = this.contentType;
        if(contentType == null && requestBody != null) {
            contentType = requestBody.getContentType(getLoaderContext());
        }
        if(contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
    }

    /**
     * Only active when Assertions.ENABLED; logs each request header with its values joined by
     * commas.
     */
    private void logRequestHeaders(final URLConnection connection) {
        if(Assertions.ENABLED) {
            final Map<String, List<String>> requestProperties = connection.getRequestProperties();
            if(requestProperties != null) {
                for (Map.Entry<String, List<String>> entry : requestProperties.entrySet()) {
                    Assertions.expectEqual(this, "Request: " + entry.getKey() +
                            ":" + StringUtils.joinEscaped(entry.getValue(), ", ", true));
                }
            }
        }
    }

    private static void logResponseHeaders(final URLConnection connection) {
        if(Assertions.ENABLED) {
            final Map<String, List<String>> responseHeaderFields = connection.getHeaderFields();
            if(responseHeaderFields != null) {
                for (Map.Entry<String, List<String>> entry : responseHeaderFields.entrySet()) {
                    Assertions.expectEqual(connection, "Response: " + entry.getKey() +
                            ":" + StringUtils.joinEscaped(entry.getValue(), ", ", true));
                }
            }
        }
    }

    private void checkContentLength(final URLConnection connection) throws IOException {
        // API 24 and later read the length as a long, older releases use the int form; both give
        // -1 when the server sends no length.
        this.contentLength = Build.VERSION.SDK_INT >= 24 ? connection.getContentLengthLong() : connection.getContentLength();

        if(maxContentSize != null) {
            // Example: with a limit of 1000, a 2048-byte response throws, a 500-byte one passes,
            // and an unknown length of -1 throws as well.
            if(maxContentSize < contentLength) {
                throw new IOException("Maximum content size is " + maxContentSize +
                        " bytes, requested download size is " + contentLength + " bytes");
            }else if(contentLength < 0){
                throw new IOException("Maximum content size is set, but requested download size is unknown");
            }
        }
    }

    /**
     * Order matters: request listeners run last and can overwrite any header set before them,
     * including Accept-Encoding and Content-Type.
     */
    private void applyRequestHeaders(final URLConnection connection) throws IOException {
        if(acceptGzip) {
            connection.setRequestProperty("Accept-Encoding", "gzip");
        }
        applyContentType(connection);
        applyPostHeaders(connection);
        applyRequestListeners(connection);
    }

    private void applyPostHeaders(final URLConnection connection) {
        if(requestBody != null) {
            if(Assertions.ENABLED) Assertions.expectSame(requestBody, "POST");
            // Content-Encoding is sent only for a POST with gzipBody, matching the compression
            // done in writeRequestBody.
            if(gzipBody) {
                if(Assertions.ENABLED) Assertions.expectSame(this, "Content-Encoding: gzip");
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
        }
    }

    private void applyRequestListeners(final URLConnection connection) throws IOException {
        if(requestListeners != null) {
            AppContext context = getLoaderContext();
            for(TransformInfo listener : requestListeners){
                listener.prepareConnection(context, connection);
            }
        }
    }

    /**
     * getOutputStream connects implicitly, so the later connect call has no further effect. The
     * stream is closed on success and on failure, and a failure is rethrown wrapped so
     * loadStreamInternal records it.
     */
    private void writeRequestBody(final HttpURLConnection connection) throws Exception {
        if(requestBody != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                // Wrapping after getOutputStream means closing out also writes the gzip trailer
                // before the connection's stream closes.
                if(gzipBody) out = new GZIPOutputStream(out);
                requestBody.writeBody(getLoaderContext(), out);
                IoUtils.flushAndCloseQuietly(out);
            } catch(Exception e) {
                IoUtils.flushAndCloseQuietly(out);
                Assertions.expectNotSame(this, e);
                throw new Exception(e);
            }
        }
    }

    /**
     * With sourceStream true a gzipped body is returned still compressed and only the
     * responseGzipped flag marks it; otherwise it is unwrapped here.
     */
    @Nullable
    private InputStream readResponseStream(final URLConnection connection, final boolean sourceStream)
            throws IOException {
        final InputStream stream = connection.getInputStream();
        //Check if response is gzipped
        final String encoding = connection.getHeaderField("Content-Encoding");
        // The header test ignores case, so GZIP and gzip are both recognised.
        final boolean isGzipped = encoding != null && StringUtils.equalsIgnoreCase(encoding, "gzip");
        setResponseGzipped(isGzipped);
        if(isGzipped && !sourceStream) {
            if(Assertions.ENABLED) Assertions.expectSame(connection, "Response in GZIP");
            return new GZIPInputStream(stream);
        }
        return stream;
    }

    /**
     * Example: errorResId 0 with message invalid url gives Error (invalid url); a null message
     * gives only the prefix.
     */
    protected final void setErrorMessage(@Nullable final String applicationMessage){
        if(Assertions.ENABLED) Assertions.expectSame(this, applicationMessage);
        final CompositeText text = new CompositeText();
        final int resId = errorResId;
        if(resId != 0) { text.appendResId(resId);
        } else text.appendText("Error");

        if(applicationMessage != null)
            text.appendText(" (" + applicationMessage + ")");
        setError(text);
    }

    protected final void setErrorFrom(@Nullable final Throwable e){
        setErrorMessage(e == null ? null : e.getLocalizedMessage());
    }

    /**
     * Keeps the error in step with the result: a missing result ensures an error and any result
     * clears it; hasError is not reset here.
     */
    final void updateErrorState(@Nullable final Object data) {
        if(data == null) {
            ensureErrorSet();
        } else {
            clearError();
        }
    }

    private void clearError(){
        setError(null);
    }

    //*****************************
    //*** Caching-Operationen
    //*****************************
    protected final boolean isCachedContent() {
        // The ready flag is stored per tag; with caching off the key is null and the content reads
        // as not cached.
        final String key = getReadyKey();
        return key != null && getCacheStore().getBoolean(key, false);
    }

    /**
     * Does nothing unless a tag is set and the context is an Activity. Non-empty content stores
     * the text, its size and ready=true; empty or null content stores ready=false so loadFromCache
     * skips the entry.
     */
    private void saveToCache(@Nullable final String content, final long contentSize) {
        if (isCacheEnabled()) {
            final BundleAccessor store = getCacheStore();
            if(StringUtils.isNotEmpty(content)) {
                final String key = getCacheKey();
                if(Assertions.ENABLED) Assertions.expectEqual(this, "save content in key: " + key);
                if(key != null) store.putString(key, content);
                final String ctKey = getContentSizeKey();
                if(ctKey != null) store.putLong(ctKey, contentSize);
                final String readyKey = getReadyKey();
                if(readyKey != null) store.putBoolean(readyKey, true);
            } else {
                final String readyKey = getReadyKey();
                if(readyKey != null) store.putBoolean(readyKey, false);
            }
        }
    }

    @Nullable
    private InputStream loadFromCache() {
        // Returns the stored text as UTF-8 bytes and restores contentLength from the stored size;
        // returns null when caching is off, the entry is not ready or the text is empty.
        if (isCacheEnabled() && isCachedContent()) {
            final String key = getCacheKey();
            final String content = key == null
                    ? ""
                    : getCacheStore().getStringOr(key, "");
            if (StringUtils.isNotEmpty(content)) {
                final byte[] bytes = StringUtils.getBytesNamed(content, "UTF-8");
                if(bytes != null) {
                    contentLength = getCachedContentSize();
                    return new ByteArrayInputStream(bytes);
                }
            }
        }
        return null;
    }

    private long getCachedContentSize(){
        final String key = getContentSizeKey();
        return key != null ? getCacheStore().getLongOr(key, 0) : 0;
    }

    private boolean isCacheEnabled() {
        // The cache needs an Activity because getCacheStore takes its store from it, and a
        // non-empty tag to name the keys.
        return StringUtils.isNotEmpty(tag) && context instanceof Activity;
    }

    /**
     * Key layout: for tag news the text is at saveTag_news, the size at saveTag_news_contentSize
     * and the flag at saveTag_news_ready.
     */
    private String getCacheKey() {
        return StringUtils.isNotEmpty(tag) ? "saveTag_" + tag : null;
    }

    private String getContentSizeKey() {
        return isCacheEnabled() ? getCacheKey() + "_contentSize" : null;
    }

    private String getReadyKey() {
        return isCacheEnabled() ? getCacheKey() + "_ready" : null;
    }

    /**
     * BaseActivity supplies its own wrapper; other activities get a builder over their Intent, and
     * without an Activity one over no Intent.
     */
    private IntentBuilder getCacheStore() {
        final Activity activity = getActivity();
        if(activity == null){
            return new IntentBuilder(getContext(), (Intent)null);
        }
        return activity instanceof BaseActivity
                ? ((BaseActivity) activity).getIntentWrapper()
                : new IntentBuilder(getContext(), activity.getIntent());
    }

    private Activity getActivity(){
        return context instanceof Activity ? (Activity)context : null;
    }

    /**
     * Passing this loader itself is ignored, so the reference never points back at it. The
     * reference object is created once and afterwards only reset, so code holding a copy of it
     * sees later updates.
     */
    final void setInterruptTarget(final Thread interruptableThread) {
        if(interruptableThread != this) {
            synchronized(this) {
                final AtomicReference<Thread> threadRef = interruptTarget;
                if(threadRef == null) {
                    interruptTarget = new AtomicReference<>(interruptableThread);
                } else {
                    threadRef.set(interruptableThread);
                }
            }
        }
    }

    /**
     * Takes the interruptor off the task thread that setInterruptTarget linked this loader to,
     * once the load on that thread is over.
     */
    final void clearInterruptor(final ThreadInterruptor interruptor) {
        // Only a TaskThread target can drop the interruptor; another thread or a cleared reference
        // leaves nothing to remove.
        final AtomicReference<Thread> threadRef = interruptTarget;
        final Thread thread = threadRef == null ? null : threadRef.get();
        if(thread instanceof TaskThread) ((TaskThread) thread).removeTask(interruptor);
    }

    /**
     * Drops the current connection first. With no target the thread itself is interrupted; with a
     * target only the reference is cleared, which isInterrupted then reports as interrupted
     * without touching the other thread. The loader is also removed from the ListenerRegistry.
     */
    @Override
    public void interrupt() {
        if(Assertions.ENABLED) Assertions.expectSame(this, "interrupt()");
        disconnectConnection();
        try {
            final AtomicReference<Thread> threadReference = interruptTarget;
            if(threadReference == null) {
                super.interrupt();
            } else {
                threadReference.set(null);
            }
            ListenerRegistry.removeThread(this);
        } catch(Exception e) {
            if(Assertions.ENABLED) Assertions.expectNotSame(this, e);
        }
    }

    /**
     * With a target set, a cleared reference counts as interrupted, so interrupt() stops
     * notifyFailure and notifyResponseListeners even though the target thread keeps running.
     */
    @Override
    public boolean isInterrupted() {
        final AtomicReference<Thread> threadRef = interruptTarget;
        if(threadRef == null) return super.isInterrupted();
        final Thread thread = threadRef.get();
        return thread == null || thread.isInterrupted();
    }

    /**
     * Sets connection to null only after a clean disconnect, so the next fetchStream has no
     * previous connection to compare for the HTTPS check.
     */
    protected final void disconnectConnection() {
        if(connection != null) {
            try {
                if(Assertions.ENABLED) Assertions.expectSame(this, "connection closed");
                connection.disconnect();
                connection = null;
            } catch (Exception e) {
                Assertions.expectNotSame(this, e);
            }
        }
    }

    protected final InputStream loadStream() {
        return loadStreamInternal(false);
    }

    /**
     * Checks in order: missing URL or internet permission, then the cache, then the network. After
     * a network load with caching on, the whole body is read into a String, stored and then read
     * back from the cache, so the caller gets a ByteArrayInputStream of the text rather than the
     * network stream.
     */
    @SuppressWarnings("WeakerAccess")
    protected final InputStream loadStreamInternal(final boolean sourceStream) {
        InputStream stream = null;
        if(url == null || !PermissionUtils.hasInternet(context)) {
            if(Assertions.ENABLED) Assertions.expectNotSame(this, url == null
                    ? "Couldn't load stream. Url is null"
                    : "Couldn't load stream. Missing Permission");
            urlModifier = null;
            requestBody = null;
            loadPending = true;
        } else {
            stream = loadFromCache();
            if(stream != null) {
                if(Assertions.ENABLED) Assertions.expectEqual(this, "Found Content in saved Tag: " + getCacheKey());
                urlModifier = null;
                requestBody = null;
                loadPending = false;
                clearError();
            } else {
                try {
                    applyUrlTransform();
                    stream = fetchStream(url, 0, sourceStream);
                } catch(Exception e) {
                    urlModifier = null;
                    requestBody = null;
                    setErrorFrom(e);
                    hasError = true;
                    Assertions.expectNotSame(this, e);
                }
                loadPending = stream == null;
                if(isCacheEnabled()) { //Save Stream, if not cached yet
                    if (stream != null) {
                        try {
                            final String content = IoUtils.readString(stream);
                            saveToCache(content, contentLength);
                        } catch(java.lang.OutOfMemoryError e) {
                            if(Assertions.ENABLED) Assertions.expectNotSame(this, e.getMessage());
                            IoUtils.closeQuietly(stream);
                        }
                        stream = loadFromCache();
                    } else {
                        // Marks the entry not ready so a later load goes to the network again.
                        saveToCache(null, 0);
                    }
                }
            }
        }
        // Runs for every path, including the missing URL or permission path, so error text and
        // failure listeners always match the returned stream.
        updateErrorState(stream);
        if(stream == null) notifyFailure();
        return stream;
    }

    /**
     * The modifier edits a copy of the URL in a StringBuilder and the result replaces url, so a
     * second load uses the changed URL without processing it again; the modifier is dropped even
     * when none ran.
     */
    private void applyUrlTransform() throws IOException{
        if(urlModifier != null && url != null) {
            final StringBuilder urlResult = new StringBuilder(url);
            urlModifier.process(getLoaderContext(), urlResult);
            url = urlResult.toString();
            if(url.isEmpty()) throw new IOException("URL ist empty!");
        }
        urlModifier = null;
    }

    /**
     * The thread passed to interruptThread is ignored; the call always interrupts the target given
     * at construction.
     */
    protected static final class ThreadInterruptor implements ThreadInterruptHandler {

        private final Thread target;

        @SuppressWarnings("WeakerAccess")
        ThreadInterruptor(final Thread target) {
            this.target = target;
        }

        @Override
        public final void interruptThread(final Thread thread) {
            target.interrupt();
        }
    }
}
