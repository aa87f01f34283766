/*
 * Injection binding that builds a BackendFactory from three providers. get asks each provider
 * again on every call and returns a new factory, so nothing is cached here. create wraps the
 * providers, while newInstance builds directly from values already resolved.
 */
package app.transport.factory;

import android.content.Context;

import app.binding.BindingFactory;
import app.inject.InstanceProvider;
import app.time.TimeSource;

public final class BackendFactoryProvider implements BindingFactory<BackendFactory> {
    private final InstanceProvider<Context> contextProvider;
    private final InstanceProvider<TimeSource> clockProvider;
    private final InstanceProvider<TimeSource> storeProvider;

    public BackendFactoryProvider(InstanceProvider<Context> contextFactory, InstanceProvider<TimeSource> clock, InstanceProvider<TimeSource> store) {
        this.contextProvider = contextFactory;
        this.clockProvider = clock;
        this.storeProvider = store;
    }

    public static BackendFactoryProvider create(InstanceProvider<Context> contextFactory, InstanceProvider<TimeSource> clock, InstanceProvider<TimeSource> store) {
        return new BackendFactoryProvider(contextFactory, clock, store);
    }

    public static BackendFactory newInstance(Context context, TimeSource clock, TimeSource store) {
        return new BackendFactory(context, clock, store);
    }

    @Override // app.inject.InstanceProvider
    public BackendFactory get() {
        // Argument order matters: both time providers share one type, so swapping them would still
        // compile but pass clock and store the wrong way round.
        return newInstance(contextProvider.get(), clockProvider.get(), storeProvider.get());
    }
}
