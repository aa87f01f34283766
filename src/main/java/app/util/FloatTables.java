/*
 * Declares one public, static, unchangeable reference to a two-dimensional float table.
 */
package app.util;

public final class FloatTables {
    public final static float table[][] = null;
}
