/*
 * Wraps an existing Android Intent in an IntentBuilder whose build() returns the builder's
 * intent() directly rather than assembling a new one. Each factory maps a null intent to null, and
 * fromContextIntent also passes the context's class loader to setClassLoader2 when a context is
 * given.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import app.util.IntentBuilder;

public final class ExtendedIntent extends IntentBuilder {
	/**
	 * null goes to the first IntentBuilder argument; the class loader is applied only when one is
	 * supplied.
	 */
	private ExtendedIntent(Intent intent, ClassLoader classLoader) {
		super(null, intent);
		if (classLoader != null) {
			setClassLoader2(classLoader);
		}
	}

	public static final ExtendedIntent fromContextIntent(Context context, Intent intent) {
		return (intent == null) ? null : new ExtendedIntent(intent, (context == null) ? null : context.getClassLoader());
	}
	
	public static final ExtendedIntent createEmpty() {
		return new ExtendedIntent(new Intent(), null);
	}
	
	public static final ExtendedIntent fromIntent(Intent intent) {
		return (intent == null) ? null : new ExtendedIntent(intent, null);
	}
	
	@Override
	public final Intent build() {
		return intent();
	}
	
	@Override
	protected Intent intent() {
		return super.intent();
	}
}
