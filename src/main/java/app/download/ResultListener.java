/*
 * Callback receiving a result object and whether it is new.
 */
package app.download;

@FunctionalInterface
public interface ResultListener {

    void onResult(final Object result, final boolean isNew);
}
