/*
 * Accepts one value of type E; ThreadConsumer fixes E to Thread.
 */
package app.ui;

public interface ValueConsumer<E> {
	public void accept(E value);
}
