/*
 * Runs after an embedded filtered-catalog operation and decides whether a second, delayed catalog
 * request is needed. finish takes the waypoint from the filtered result. If that waypoint is
 * valid, it is returned alone; otherwise the delayed request's loader runs as a nested operation
 * on the same caller, and its Catalog is returned instead. release drops the context and the
 * request, so a finish called after it fails its not-null checks.
 */
package app.request;

import android.util.Pair;

import app.callbacks.TaskException;

import app.catalog.Catalog;
import app.catalog.FilteredCatalog;
import app.catalog.Waypoint;

import app.loader.ReaderTask;

import app.ui.ValidationException;

import app.util.AppContext;

import app.util2.TaskThread;

import execution.Operation;

import dordetia.ApiCaller;

final class RequestStep extends ReaderTask<TaskThread, Object, FilteredCatalog, Pair<Waypoint, Catalog>> {

    private DelayedXmlRequest request;
    private AppContext context;

    RequestStep(final Operation.CloseableOperation<? super TaskThread, ? super Object, ? extends FilteredCatalog> operation, final DelayedXmlRequest request, final AppContext context) {
        super(operation);
        this.request = request;
        this.context = context;
    }

    @Override
    protected final void release() {
        this.context = null;
        this.request = null;
        super.release();
    }

    // Loads the catalog only when the filtered result carries no valid waypoint.
    @Override
    protected final Pair<Waypoint, Catalog> finish(final TaskThread caller, final Object input, final FilteredCatalog result) throws InterruptedException, TaskException {
        final AppContext context = this.context;
        final BaseProductRequest request = this.request;
        // release nulls both fields, so these checks stop a finish that arrives after release.
        ValidationException.requireNotNull(context);
        ValidationException.requireNotNull(request);
        final Waypoint target = result.getMessage();
        final Catalog catalog;
        final Waypoint waypoint;
        if (target.isValid()) {
            catalog = null;
            waypoint = target;
        } else {
            catalog = this.setEmbedded(request.createRequest(context)).execute(caller, input);
            waypoint = null;
            // The caller is released and the nested operation cleared as soon as it returns,
            // before the pair is built.
            ApiCaller.Helper.release(caller);
            this.clearEmbedded();
        }
        return new Pair<>(waypoint, catalog);
    }

}
