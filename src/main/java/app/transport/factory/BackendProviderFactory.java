/*
 * Injection binding that builds a BackendProvider from a Context provider and a BackendFactory
 * provider. It resolves both on each get call and returns a new instance every time.
 */
package app.transport.factory;

import android.content.Context;

import app.binding.BindingFactory;
import app.inject.InstanceProvider;

public final class BackendProviderFactory implements BindingFactory<BackendProvider> {
    private final InstanceProvider<Context> contextProvider;
    private final InstanceProvider<BackendFactory> backendProvider;

    public BackendProviderFactory(InstanceProvider<Context> contextFactory, InstanceProvider<BackendFactory> backend) {
        this.contextProvider = contextFactory;
        this.backendProvider = backend;
    }

    public static BackendProviderFactory create(InstanceProvider<Context> contextFactory, InstanceProvider<BackendFactory> backend) {
        return new BackendProviderFactory(contextFactory, backend);
    }

    /**
     * The second argument is typed Object and cast to BackendFactory, so any other type throws
     * ClassCastException.
     */
    public static BackendProvider newInstance(Context context, Object obj) {
        return new BackendProvider(context, (BackendFactory) obj);
    }

    @Override // app.inject.InstanceProvider
    public BackendProvider get() {
        return newInstance(contextProvider.get(), backendProvider.get());
    }
}
