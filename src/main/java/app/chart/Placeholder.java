/*
 * Empty package-private class with no fields or methods.
 */
package app.chart;

class Placeholder {
}
