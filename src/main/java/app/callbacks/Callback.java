/*
 * Declares a generic callback that receives one value of type E.
 */
package app.callbacks;

public interface Callback<E>
{
	public void onValue(E value);
}
