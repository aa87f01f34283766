/*
 * Single-method callback that takes one value and returns nothing.
 */
package execution;

public interface Consumer<GenericData> {
	public abstract void accept(GenericData e);
}
