/*
 * A ValueConsumer fixed to Thread values, adding no methods.
 */
package app.ui;

public interface ThreadConsumer extends ValueConsumer<Thread> {
}
