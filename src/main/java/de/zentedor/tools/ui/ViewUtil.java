package de.zentedor.tools.ui;

/**
 * Kurzname von {@link ViewUtils}: alle Methoden stehen dort.
 */
public final class ViewUtil extends ViewUtils {

	private ViewUtil() {}
}
