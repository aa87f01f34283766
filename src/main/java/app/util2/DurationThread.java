/*
 * Runs a polling timer on its own thread that calls a listener each time a set interval has
 * passed, and calls a handler when it stops. A DurationThreadBuilder carries the interval, an
 * optional overall limit and the two callbacks, and the thread reads them as it runs. The loop
 * wakes every sleepInterval milliseconds and fires when the interval is reached. It ends when
 * interrupted, when the overall limit passes, or, if configured, after the first firing.
 * DurationThreadManager registers itself as both callbacks of each thread it adds and relays them
 * to its own listeners, passing itself rather than the thread.
 */
package app.util2;

import static app.util.Assertions.ENABLED;
import static app.util.Assertions.expectFlag;
import static app.util.Assertions.expectSame;
import static app.util2.DateUtil.toMillis;

import java.util.Date;

import app.callbacks.Callback;
import app.callbacks.ThreadCallback;
import app.ui.ThreadConsumer;
import app.ui.ValueConsumer;
import dordetia.ListenerRegistry;

public final class DurationThread extends TaskThread {
    /**
     * Also read by the manager, which clears its callbacks on unregister.
     */
    private final DurationThreadBuilder config;
    private final long sleepInterval;

    /**
     * Checked by the loop and guarded by the monitor, because interrupt() may set it from another
     * thread.
     */
    private boolean running = true;

    // =============================================================================================
    private synchronized final boolean isRunning() {
        return running;
    }

    private synchronized final void setRunning(boolean blnHasRun) {
        this.running = blnHasRun;
    }

    @Override
    public final void interrupt() {
        if (ENABLED) {
            expectSame(this, "interrupt()");
        }
        // Clearing the flag first still ends the loop if Thread.sleep swallows the interrupt,
        // because sleep clears the interrupt status when it throws.
        setRunning(false);
        super.interrupt();
    }

    // =============================================================================================

    public DurationThread(DurationThreadBuilder config) {
        this.config = config;

        final long p__durationMillis = config.getDuration();
        // Short intervals sleep for the interval itself so the 100 ms poll does not overshoot
        // them. A 40 ms interval polls every 40 ms, while a 500 ms one polls every 100 ms. Zero or
        // negative durations also poll every 100 ms.
        if (p__durationMillis >= 1 && p__durationMillis < 100) {
            this.sleepInterval = p__durationMillis;
        }
        else {
            // check every 100ms otherwise:
            this.sleepInterval = 100;
        }

        if (ENABLED) {
            expectSame(this, "init DurationThread with duration: " + config.getDuration() + "ms, with maxDuration: " + config.getMaxDuration() + "ms");
        }
    }

    // =============================================================================================
    @Override
    public final void run() {
        // get max duration:
        final long maxDuration = config.getMaxDuration();

        final long duration = config.getDuration();

        final ValueConsumer eventListener = config.getDurationListener();

        // first marks the start, for the maxDuration check; last marks the previous firing.
        long last = toMillis(new Date());
        long first = last;
        // Moving last back by one interval makes the first check see a full interval as passed, so
        // the listener fires at once.
        if (!config.isWaitFullDuration()) {
            // first instance runs immediately:
            last -= duration;
        }

        long now;

        while (!isInterrupted() && isRunning()) {
            now = toMillis(new Date());

            // consider max duration:
            if (maxDuration > 0 && maxDuration < (now - first)) {
                if (ENABLED) {
                    expectSame(this, "Max. Duration achieved: " + maxDuration + " ms");
                }
                interrupt();
            }

            // Fires once at least duration ms have passed since the last firing. last is taken
            // after the listener returns, so time spent in the listener delays the next firing.
            if (duration <= (now - last)) { // achieved
                if (eventListener != null) {
                    eventListener.accept(this);
                }
                if (ENABLED) {
                    expectSame(this, "Duration achieved: " + duration + " ms");
                }
                last = toMillis(new Date());
                // With stopAfterAchieved, the loop ends after the first firing.
                if (config.isStopAfterAchieved()) {
                    setRunning(false);
                }
            }
            else if (!isInterrupted()) {
                try {
                    // Reached only when nothing fired, so a firing pass never sleeps.
                    Thread.sleep(sleepInterval);
                }
                catch (InterruptedException ex) {
                    expectFlag(this, ex, true);
                }
            }
        }

        // Runs on this thread after the loop, however the loop ended.
        final Callback finishedEventListener = config.getThreadEndHandler();
        if (finishedEventListener != null) {
            finishedEventListener.onValue(this);
        }

        if (ENABLED) {
            expectSame(this, "end");
        }
    }

    @Override
    public synchronized final void start() {
        if (ENABLED) {
            expectSame(this, "start()");
        }
        // Sets running to true before the thread starts, so the loop begins in the running state.
        setRunning(true);
        super.start();
    }

    // =============================================================================================

    public static class DurationThreadManager extends ListenerRegistry<DurationThread, DurationThreadManager.DurationThreadListener> implements ThreadConsumer, ThreadCallback {
        // =========================================================================================
        public final DurationThreadManager addThread(DurationThreadBuilder config) {
            // set event handlers:
            config.setThreadEndHandler(this);
            // The manager becomes both the per-interval listener and the end handler, so every
            // thread it adds reports through it.
            config.setDurationListener(this);
            setThread(new DurationThread(config));
            return this;
        }

        // =========================================================================================

        @Override
        public final void accept(final Thread thread) {
            if (thread != null) {
                // iterate listeners to notify:
                final Iterable<DurationThreadListener> listenerIterable = getListeners();

                if (listenerIterable != null) {
                    for (DurationThreadListener listener : listenerIterable) {
                        // Each listener receives the manager, not the thread that fired.
                        listener.accept(this);
                    }
                }
            }
        }

        @Override
        public final void onValue(Thread t) {
            // iterate listeners to notify:
            final Iterable<DurationThreadListener> listenerIterable = getListeners();

            if (listenerIterable != null) {
                for (DurationThreadListener listener : listenerIterable) {
                    // Called once per thread end; the listeners again receive the manager.
                    listener.onValue(this);
                }
            }
        }

        @Override
        protected final void onThreadAttached(DurationThread thread) {
            // nothing to do
        }

        @Override
        protected final void onUnregisterThread(DurationThread thread) {
            // run() copies the interval listener when it starts, so clearing it here affects only
            // threads that have not started. The end handler is read when the loop ends, so
            // clearing it keeps a still-running thread from calling this manager when it finishes.
            thread.config.setDurationListener(null);
            thread.config.setThreadEndHandler(null);
            super.onUnregisterThread(thread);
        }

        @Override
        protected final void clearData() {
            // nothing to do
        }

        @Override
        protected final Runnable createRunnable(DurationThreadListener listener) {
            return new Runnable() {
                @Override
                public void run() {
                    // Runnables built for a listener deliver onValue with the manager as the
                    // value.
                    listener.onValue(DurationThreadManager.this);
                }
            };
        }

        // =========================================================================================

        public static interface DurationThreadListener extends Callback<Object>,
                ValueConsumer<Object> { }
    }

    // =============================================================================================

    public static final class DurationThreadBuilder {
        /**
         * Interval in milliseconds, fixed at construction.
         */
        private final long duration;

        /**
         * 0 means no overall limit; run() applies the limit only when it is positive.
         */
        private long maxDuration = 0;
        /**
         * With true, the first firing waits a full interval; with false, it happens immediately.
         */
        private boolean waitFullDuration = true;
        private boolean stopAfterAchieved = false;
        private ThreadConsumer durationListener = null;
        private ThreadCallback threadEndHandler = null;

        // =========================================================================================

        public DurationThreadBuilder(long durationMillis) {
            this.duration = durationMillis;
        }

        // =========================================================================================
        // getters
        // =========================================================================================

        final long getDuration() {
            return duration;
        }

        final long getMaxDuration() {
            return this.maxDuration;
        }

        final ThreadConsumer getDurationListener() {
            return this.durationListener;
        }

        final ThreadCallback getThreadEndHandler() {
            return this.threadEndHandler;
        }

        final boolean isStopAfterAchieved() {
            return this.stopAfterAchieved;
        }

        final boolean isWaitFullDuration() {
            return this.waitFullDuration;
        }

        // =========================================================================================
        // setters
        // =========================================================================================

        public final DurationThreadBuilder enableStopAfterAchieved() {
            stopAfterAchieved = true;
            return this;
        }

        public final DurationThreadBuilder setMaxDuration(long millis) {
            maxDuration = millis;
            return this;
        }

        public final DurationThreadBuilder setDurationListener(ThreadConsumer listener) {
            durationListener = listener;
            return this;
        }

        public final DurationThreadBuilder setThreadEndHandler(ThreadCallback handler) {
            threadEndHandler = handler;
            return this;
        }

        public final DurationThreadBuilder setWaitFullDuration(boolean wait_fullDuration) {
            this.waitFullDuration = wait_fullDuration;
            return this;
        }
    }
}
