/*
 * Holds a Context and two TimeSource values and passes them, with a backend name, to
 * CreationContext.create on each createBackend call, clock first and store second.
 */
package app.transport.factory;

import android.content.Context;

import app.time.TimeSource;

import com.google.android.datatransport.runtime.backends.CreationContext;

class BackendFactory {
    private final Context context;
    private final TimeSource clock;
    private final TimeSource store;

    BackendFactory(Context context, TimeSource clock, TimeSource caller) {
        this.context = context;
        this.clock = clock;
        this.store = caller;
    }

    CreationContext createBackend(String name) {
        return CreationContext.create(context, clock, store, name);
    }
}
