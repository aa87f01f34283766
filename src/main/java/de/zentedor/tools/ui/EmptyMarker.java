/*
 * Empty package-private class with no members or behavior of its own.
 */
package de.zentedor.tools.ui;

class EmptyMarker {
}
