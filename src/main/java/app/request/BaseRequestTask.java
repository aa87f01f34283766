package app.request;

import app.util.AppContext;
import app.device3.UiConfig;
import app.util2.TaskThread;
import dordetia.ApiCaller;
import execution.Operation;
import io.request.StreamRequest;

/**
 * A cloud request: it builds the stream task (URL and form fields) that BaseRequestOperation loads,
 * and the operation that turns the answer into its result.
 */
public abstract class BaseRequestTask<Result> {

    /**
     * Gives the operation that runs this request; XmlRequest, for example, returns a new Parser.
     */
    public abstract Operation.CloseableOperation<TaskThread, Object, Result> createRequest(AppContext context);

    /**
     * Called from BaseRequestOperation.compute after beforeRun, with the config from the device
     * cache.
     */
    protected abstract StreamRequest.StreamTask createResult(ApiCaller caller, AppContext context, UiConfig deviceConfig);

    /**
     * Runs on the loading thread before the stream task is built.
     */
    protected void beforeRun(final ApiCaller caller) throws InterruptedException {
    }
}
