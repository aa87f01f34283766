package app.callbacks;

/**
 * Something that carries one int value.
 */
public interface IntValue
{
	public int getValue();
}
