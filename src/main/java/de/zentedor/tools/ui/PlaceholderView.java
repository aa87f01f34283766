/*
 * An empty package-private class with no members or behavior.
 */
package de.zentedor.tools.ui;

class PlaceholderView {
}
