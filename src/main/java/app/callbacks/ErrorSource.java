package app.callbacks;

import app.text.CompositeText;

/**
 * An object that has an error message that human users would like to see
 */
public interface ErrorSource
{
	/**
	 * Returns the message to show the user.
	 */
	public CompositeText getError();
}
