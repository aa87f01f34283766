package app.callbacks;

public interface Supplier<Type>
{
	/**
	 * Return an instance of this supplier's type
	 * 
	 * @return The instance of the suppliers type
	 */
	public Type get();
}
