package app.request;

import app.callbacks.Supplier;
import app.callbacks.TaskException;
import app.loader.DomLoader;
import app.loader.LoadTask;
import app.settings.SettingsProvider;
import app.ui.ValidationException;
import app.util.AppContext;
import app.util2.TaskThread;
import dordetia.ApiCaller;
import io.request.StreamRequest;

/**
 * Runs a request: the request builds the stream task, the subclass the loader that parses the
 * answer; the result is what the loader's supplier holds afterwards.
 */
public abstract class BaseRequestOperation<Request extends BaseRequestTask<?>, Result> extends LoadTask<TaskThread, Object, Result> {

    private AppContext context;
    private Request request;

    protected BaseRequestOperation(final AppContext context, final Request request) {
        this.context = context;
        this.request = request;
    }

    protected abstract DomLoader<ApiCaller, ? extends Supplier<Result>> createCall(ApiCaller caller, AppContext context, Request request) throws InterruptedException;

    @Override
    protected final Result compute(final TaskThread caller, final Object input) throws InterruptedException, TaskException {
        final AppContext context = this.context;
        final Request request = this.request;
        // The copies above are checked here, so an operation whose fields release has already
        // cleared stops before any request work.
        ValidationException.requireNotNull(context);
        ValidationException.requireNotNull(request);
        // beforeRun must come before createResult, as BaseRequestTask documents. Moving it after
        // would let the request prepare too late.
        request.beforeRun(caller);
        // The device cache supplies the UiConfig whose API settings the request reads, e.g. for
        // its URL.
        final StreamRequest.StreamTask task = request.createResult(caller, context, SettingsProvider.createDeviceCache(context));
        final Supplier<Result> supplier = load(caller, createCall(caller, context, request), task, input);
        // A loader that yields no supplier is an error, not a null result. The supplier's own
        // value may still be null.
        ValidationException.requireNotNull(supplier);
        return supplier.get();
    }

    /**
     * Wraps loader and stream task into one stream request and runs it embedded in this task,
     * passing the same input along.
     */
    private <S extends Supplier<Result>> S load(final TaskThread caller, final DomLoader<ApiCaller, S> loader, final StreamRequest.StreamTask task, final Object input) throws InterruptedException, TaskException {
        return runEmbedded(caller, StreamRequest.<TaskThread, S, DomLoader<ApiCaller, S>>create(loader, task), input);
    }

    @Override
    protected void release() {
        // References are dropped before the base release, so a finished operation keeps neither
        // context nor request.
        this.context = null;
        this.request = null;
        super.release();
    }
}
