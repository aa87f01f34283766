/*
 * Generic adapter base with a static release hook whose body is empty, so calling it has no
 * effect.
 */
package app.ui;

public abstract class ListAdapterBase<CallbackType, ItemType, AdapterType> {
	final public static void release(ListAdapterBase<?, ?, ?> adapter) {
	}
}
