package de.zentedor.tools.ui;

/**
 * Short name of {@link ViewUtils}: all its methods are there.
 */
public final class ViewUtil extends ViewUtils {

	/**
	 * No instances: the class only gives ViewUtils a shorter name.
	 */
	private ViewUtil() {}
}
