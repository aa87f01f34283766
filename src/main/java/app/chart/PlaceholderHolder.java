/*
 * Empty package-private class with no members.
 */
package app.chart;

class PlaceholderHolder {
	
}
