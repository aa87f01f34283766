package app.request;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.concurrent.atomic.AtomicReference;

import app.catalog.Waypoint;
import app.loader.ThreadedLoader;
import app.ui.ExtendedIntent;
import app.util.AppContext;
import app.util.ContextUtils;
import app.util.ParcelUtils;
import app.util2.TaskThread;
import de.zentedor.tools.ui.AsyncResultDialog;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ContentDialog;
import execution.Operation;

/**
 * Runs a request behind the waiting dialog. The result and the message of the answer go back in
 * the activity result, where restoreResult reads them.
 */
public final class ParcelableRequest<Raw> implements AsyncResultDialog.StatefulTask<Raw>, Parcelable {

    /**
     * The class name prefixes the keys, so they do not clash with other extras in the same result
     * intent.
     */
    private static final String keyPrefix = ContextUtils.getClassName(ParcelableRequest.class) + '_';
    private static final String resultKey = keyPrefix + "result";
    private static final String messageKey = keyPrefix + "message";

    /**
     * The request itself: it creates the loading operation and turns its raw result into the
     * parcelable result and the message of the answer.
     */
    public interface RequestHandler<Raw, Result extends Parcelable> {
        Operation.CloseableOperation<TaskThread, Object, Raw> createRequest(AppContext context);

        Result toResult(Raw result);

        Waypoint toInfo(Raw result);
    }

    private final RequestHandler<Raw, ?> handler;

    /**
     * The handler must also be Parcelable, because writeToParcel casts it.
     */
    public <E extends RequestHandler<Raw, ?> & Parcelable> ParcelableRequest(final E handler) {
        this.handler = handler;
    }

    /**
     * Reads the handler by its class name, as writeToParcel wrote it.
     */
    private ParcelableRequest(final Parcel in) {
        this.handler = ParcelUtils.readParcelableByName(in);
    }

    /**
     * The result when the request succeeded; the dialog when the answer carried a message.
     */
    public static final <R extends Parcelable> Pair<ContentDialog, R> restoreResult(final int resultCode, final ExtendedIntent data, final Class<R> resultClass) {
        // Without an intent, both the dialog and the result are null.
        if (data == null) {
            return new Pair<>(null, null);
        }
        // Sets the result class's loader so its parcelable can be read from the intent.
        data.setClassLoader2(resultClass);
        // The message is read whatever the result code; the result only with RESULT_OK.
        final Waypoint message = data.getParcelable(messageKey);
        final Parcelable result = (resultCode == Activity.RESULT_OK) ? data.getParcelable(resultKey) : null;
        // A stored result of another class gives null, not a ClassCastException.
        return new Pair<>(message != null ? message.createDialog() : null, resultClass.isInstance(result) ? resultClass.cast(result) : null);
    }

    public static final ContentDialog createDialog(final int messageRes) {
        return new ContentDialog().setMessageRes(messageRes).withPositive();
    }

    public final AsyncResultDialog.DialogArgs prepareDialog(final int titleRes) {
        return new AsyncResultDialog.DialogArgs(new AsyncResultDialog.DialogArgs.DialogOptions().setPrimaryTextRes(titleRes), this);
    }

    public final AsyncResultDialog.DialogArgs showDefault() {
        return new AsyncResultDialog.DialogArgs(this);
    }

    @Override
    public final Operation.CloseableOperation<? super ThreadedLoader.SimpleThreadedLoader<Raw>, ? super Object, ? extends Raw> createListener(final AppContext context) {
        return handler.createRequest(context);
    }

    @Override
    public final int runTask(final BaseActivity activity, final Raw result, final AtomicReference<ExtendedIntent> resultRef) {
        // Without a reference nothing is handed back, but the code is still RESULT_OK.
        if (resultRef != null) {
            final ExtendedIntent data = ExtendedIntent.createEmpty();
            final Waypoint message = handler.toInfo(result);
            // Only a valid message is stored, so restoreResult builds a dialog only for such a
            // message.
            if (message != null && message.isValid()) {
                data.putParcelable(messageKey, message);
            }
            // Stored even when toResult gives null; restoreResult then yields a null result.
            data.putParcelable(resultKey, handler.toResult(result));
            resultRef.set(data);
        }
        return Activity.RESULT_OK;
    }

    @Override
    public final Bundle saveState() {
        // Nothing to save; restoreState ignores its bundle to match.
        return null;
    }

    @Override
    public final void restoreState(final Bundle state) {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // Written with its class name so the private constructor can recreate the concrete handler
        // class.
        ParcelUtils.writeParcelableWithName(dest, (Parcelable) handler);
    }

    public static final Creator<ParcelableRequest<?>> CREATOR = new Creator<ParcelableRequest<?>>() {
        @Override
        public ParcelableRequest<?> createFromParcel(final Parcel source) {
            return new ParcelableRequest<>(source);
        }

        @Override
        public ParcelableRequest<?>[] newArray(final int size) {
            return new ParcelableRequest<?>[size];
        }
    };
}
