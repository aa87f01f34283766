/*
 * Generic listener told when an item of type E is added or removed.
 */
package bluetooth;

public interface DeviceListener<E> {
	public abstract void onAdded(E e);
	public abstract void onRemoved(E e);
}
