/*
 * Declares an object that accepts listeners of one type through addListener.
 */
package app.callbacks;

public interface ListenerRegistry<Listener>
{
	public void addListener(Listener listener);
}
