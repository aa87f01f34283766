/*
 * Declares no members of its own and only extends RequestInterceptor.
 */
package app.ui;

public interface ItemLayout extends RequestInterceptor {
}
