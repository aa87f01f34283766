/*
 * Runs a background task behind a progress screen and finishes the screen with whatever result the
 * task produces. A caller builds DialogArgs around a parcelable StatefulTask, optionally changes
 * the cancel, transparency and text options, and create() packs the args into the launch intent.
 * onCreate2 recovers the args, restores the task's saved bundle, shows the progress view, and
 * starts or reattaches a threaded request built from the task's listener. consume() then hands the
 * loaded value to processResult on the UI thread. A null value or a back press goes through
 * deliverResult instead, and onSaveState keeps the task's bundle across recreation.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.fragment.RetainedValue;
import app.loader.ThreadedLoader;
import app.text.CompositeText;
import app.ui.ActivityLauncher;
import app.ui.ExtendedIntent;
import app.util.AppContext;
import app.util.Assertions;
import app.util.BundleState;
import app.util.ContextUtils;
import app.util.IntentBuilder;
import app.util.ParcelUtils;
import app.util.PluginScreen;
import app.util3.ItemConsumer;
import execution.Operation;
import dordetia.RequestFactory;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Transparente Aktivität, die einen StatefulTask im Hintergrund lädt und mit dessen Ergebnis beendet wird
 */
public final class AsyncResultDialog extends CsReflectedActivity.SimpleReflectedItem implements ItemConsumer<RequestFactory.Request<ThreadedLoader.SimpleThreadedLoader<Object>, Object>> {
    /**
     * Every key starts with the class name plus an underscore, so the single-character suffixes
     * below only need to differ from each other.
     */
    private static final String keyPrefix = ContextUtils.getClassName(AsyncResultDialog.class) + '_';
    private static final String argsKey = keyPrefix + 'b';
    /**
     * Names the background request; a recreated screen that finds a request under this name reuses
     * it instead of creating a new one.
     */
    private static final String resultKey = keyPrefix + 'f';

    /**
     * Holds the Bundle returned by the task's saveState().
     */
    private static final String stateKey = keyPrefix + 's';

    /**
     * Launch arguments: a DialogOptions and the task. The public constructors require the task to
     * be both a StatefulTask and Parcelable, because writeToParcel casts it to Parcelable.
     */
    public static final class DialogArgs extends ActivityLauncher.LauncherBase implements Parcelable {
        private final DialogOptions options;
        private final StatefulTask<?> task;

        /**
         * Reads the fields in the same order writeToParcel writes them: options first, then the
         * named task parcelable.
         */
        private DialogArgs(Parcel dest) {
            super();
            options = ParcelUtils.readParcelableWithCreator(dest, DialogOptions.CREATOR);
            task = ParcelUtils.<StatefulTask<?>>readParcelable(dest);
        }

        public <E extends StatefulTask<?> & Parcelable> DialogArgs(DialogOptions options, E task) {
            super();
            this.options = options;
            this.task = task;
        }

        /**
         * Uses fresh default options: cancelable, not transparent and without texts.
         */
        public <E extends StatefulTask<?> & Parcelable> DialogArgs(E task) {
            this(new DialogOptions(), task);
        }

        /**
         * These builder methods change the DialogOptions given to the constructor in place, so an
         * options object shared by several DialogArgs changes for all of them.
         */
        public DialogArgs disableCancel() {
            options.setNotCancelable();
            return this;
        }

        public DialogArgs makeTransparent() {
            options.setTransparent();
            return this;
        }

        public DialogArgs setSecondaryTextRes(int textRes) {
            options.setSecondaryTextRes(textRes);
            return this;
        }

        public DialogArgs setPrimaryTextRes(int textRes) {
            options.setPrimaryTextRes(textRes);
            return this;
        }

        @Override
        public final IntentBuilder create(Context context) {
            // The intent targets this activity through the low-transparent launcher and carries
            // these args under argsKey, where onCreate2 reads them back.
            IntentBuilder result = CsReflectedActivity.SimpleActivity.OsLowTransparent.createLowTransparentIntent(context, AsyncResultDialog.class);
            result.putParcelable(argsKey, this);
            return result;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            ParcelUtils.writeNonNullParcelable(dest, options);
            ParcelUtils.writeParcelableWithName(dest, (Parcelable) task);
        }

        public static final Creator<DialogArgs> CREATOR = new Creator<DialogArgs>() {
            @Override
            public DialogArgs createFromParcel(Parcel parcel) {
                return new DialogArgs(parcel);
            }

            @Override
            public DialogArgs[] newArray(int size) {
                return new DialogArgs[size];
            }
        };

        /**
         * Defaults are cancelable, not transparent and without texts. AsyncResultDialog.onCreate2
         * reads the fields directly rather than through getters.
         */
        public static final class DialogOptions implements Parcelable {
            private boolean cancelableFlag = true;
            private boolean transparentFlag = false;
            private CompositeText primaryText = null;
            private CompositeText secondaryText = null;

            public DialogOptions() {
                super();
            }

            /**
             * The field order here must mirror writeToParcel: both texts, each possibly null, then
             * the cancel flag and the transparent flag.
             */
            private DialogOptions(Parcel dest) {
                super();
                primaryText = CompositeText.readNullable(dest);
                secondaryText = CompositeText.readNullable(dest);
                cancelableFlag = ParcelUtils.readBoolean(dest);
                transparentFlag = ParcelUtils.readBoolean(dest);
            }

            /**
             * These static helpers use the same writeNonNullParcelable and
             * readParcelableWithCreator pair that DialogArgs uses for its options field.
             */
            public static void writeOptions(Parcel dest, DialogOptions options) {
                ParcelUtils.writeNonNullParcelable(dest, options);
            }

            public static DialogOptions readOptions(Parcel dest) {
                return ParcelUtils.readParcelableWithCreator(dest, DialogOptions.CREATOR);
            }

            public DialogOptions setNotCancelable() {
                cancelableFlag = false;
                return this;
            }

            public DialogOptions setTransparent() {
                transparentFlag = true;
                return this;
            }

            /**
             * A resource id of 0 stores a null text; any other id becomes a new CompositeText
             * holding that resource.
             */
            public DialogOptions setSecondaryTextRes(int textRes) {
                return setSecondaryText((textRes != 0) ? new CompositeText().appendResId(textRes) : null);
            }

            public DialogOptions setSecondaryText(CompositeText secondaryText) {
                this.secondaryText = secondaryText;
                return this;
            }

            public DialogOptions setPrimaryTextRes(int textRes) {
                return setPrimaryText((textRes != 0) ? new CompositeText().appendResId(textRes) : null);
            }

            public DialogOptions setPrimaryText(CompositeText primaryText) {
                this.primaryText = primaryText;
                return this;
            }


            @Override
            public final int describeContents() {
                return 0;
            }

            @Override
            public final void writeToParcel(Parcel dest, int flags) {
                CompositeText.writeNullable(dest, primaryText);
                CompositeText.writeNullable(dest, secondaryText);
                ParcelUtils.writeBoolean(dest, cancelableFlag);
                ParcelUtils.writeBoolean(dest, transparentFlag);
            }

            public static final Creator<DialogOptions> CREATOR = new Creator<DialogOptions>() {
                @Override
                public DialogOptions createFromParcel(Parcel parcel) {
                    return new DialogOptions(parcel);
                }

                @Override
                public DialogOptions[] newArray(int size) {
                    return new DialogOptions[size];
                }
            };
        }
    }

    /**
     * createListener supplies the background work, and runTask consumes its non-null result on the
     * UI side and returns the code to finish with. saveState and restoreState carry task state
     * across recreation; a null bundle from saveState is simply not stored.
     */
    public interface StatefulTask<E> {
        Operation.CloseableOperation<? super ThreadedLoader.SimpleThreadedLoader<E>, ? super Object, ? extends E> createListener(AppContext context);
        /**
         * resultRef is null when the activity is no longer alive; otherwise, whatever the task
         * puts into it becomes the result data.
         */
        int runTask(BaseActivity activity, E result, AtomicReference<ExtendedIntent> resultRef);
        Bundle saveState();
        void restoreState(Bundle state);

        interface CancelableTask<E> extends StatefulTask<E> {
            /**
             * Called when no non-null result will arrive, either after a back press (backPressed
             * true) or when the load yields null (backPressed false). The value it leaves in
             * resultRef becomes the result data.
             */
            void runWithResult(BaseActivity activity, AtomicReference<ExtendedIntent> resultRef, boolean backPressed);
        }
    }

    /**
     * Taken from the args in onCreate2 and used in every later callback, so those callbacks
     * require onCreate2 to have run.
     */
    private StatefulTask<Object> task;
    private boolean cancelable = true;
    private boolean transparent = false;

    /**
     * Ends the screen without a task result. A call made after finishing has begun does nothing.
     * Code 0 is the value of Activity.RESULT_CANCELED.
     */
    private final void deliverResult(boolean backPressed) {
        if (!isActivityFinishing()) {
            if (isActivityAlive()) {
                if (task instanceof StatefulTask.CancelableTask<?>) {
                    final AtomicReference<ExtendedIntent> resultRef = new AtomicReference<>(null);
                    ((StatefulTask.CancelableTask<?>) task).runWithResult(getActivity(), resultRef, backPressed);
                    finishWithResult(0, resultRef.get());
                } else {
                    finishWithResult(0, null);
                }
            } else {
                // A dead activity gets no result data, only finishActivity().
                finishActivity();
            }
        }
    }

    /**
     * Runs on the UI thread through consume(). For a non-null value the task decides the result
     * code through runTask. For example, a task that returns -1 and puts an intent into resultRef
     * finishes with Activity.RESULT_OK and that intent.
     */
    private final void processResult(Object result) {
        if (!isActivityFinishing()) {
            if (result != null) {
                // A null reference tells runTask there is nowhere to put result data. runTask
                // still runs, but the screen then only calls finishActivity().
                final AtomicReference<ExtendedIntent> resultRef = isActivityAlive() ? new AtomicReference<ExtendedIntent>(null) : null;
                final int resultCode = task.runTask(getActivity(), result, resultRef);
                if (resultRef != null) {
                    finishWithResult(resultCode, resultRef.get());
                } else {
                    finishActivity();
                }
            } else {
                // A null load result is treated like a cancel without a back press.
                deliverResult(false);
            }
        }
    }

    /**
     * When cancelable, the superclass's answer is taken first and the cancel path then runs with
     * backPressed set. When not cancelable, true is returned and nothing is delivered.
     */
    @Override
    protected final boolean isHandlingBack() {
        if (!isActivityFinishing()) {
            if (cancelable) {
                boolean result = super.isHandlingBack();
                deliverResult(true);
                return result;
            } else {
                if (Assertions.ENABLED) {
                    Assertions.expectSame(this, "onBackPressed clicked, but not cancelable");
                }
                return true;
            }
        } else {
            return super.isHandlingBack();
        }
    }

    /**
     * Presets result code 0 before anything is delivered, then recovers the args, restores the
     * task state and builds the progress view before attaching the request.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected final void onCreate2(PluginScreen savedInstanceState) {
        super.onCreate2(savedInstanceState);
        if (isActivityAlive()) {
            setResultCode(0);
        }
        {
            // On recreation the args come from the holder found under argsKey. Only when there is
            // no holder, or it is empty, are they read from the launch intent and stored, so that
            // the next recreation finds them.
            final RetainedValue<DialogArgs> argsHolder = (savedInstanceState != null) ? (RetainedValue<DialogArgs>) savedInstanceState.getItemByName(argsKey) : null;
            DialogArgs args = (argsHolder != null) ? argsHolder.getValue() : null;
            if (args == null) {
                args = getLifecycleHost().getRequiredParcelable(argsKey);
                if (argsHolder != null) {
                    argsHolder.setValue(args);
                } else {
                    attachFragmentByTag(argsKey, RetainedValue.of(args));
                }
            }

            cancelable = args.options.cancelableFlag;
            transparent = args.options.transparentFlag;
            // The unchecked cast lets processResult pass Object results to runTask.
            task = (StatefulTask<Object>) args.task;
            // restoreState runs only after task is set and only when onSaveState stored a non-null
            // bundle.
            if (savedInstanceState != null) {
                final Bundle state = savedInstanceState.getBundle(stateKey);
                if (state != null) {
                    task.restoreState(state);
                }
            }

            // markDirty is applied to both texts, either of which may be null, before the progress
            // view is built.
            setContentView(ViewUtil.createProgressView(getContext(),
                    CompositeText.markDirty(args.options.primaryText),
                    CompositeText.markDirty(args.options.secondaryText))
            );
        }
        // The request found under resultKey is reused. A new threaded request around the task's
        // listener is attached only when none is found.
        RequestFactory.Request<ThreadedLoader.SimpleThreadedLoader<Object>, Object> result = (savedInstanceState != null) ?
                (RequestFactory.Request<ThreadedLoader.SimpleThreadedLoader<Object>, Object>)
                savedInstanceState.<RequestFactory.Request<?, ?>>getItemByName(resultKey) : null;
        if (result == null) {
            result = attachFragmentByTag(resultKey,
                    RequestFactory.Request.ofThread(
                            Object.class,
                            new ThreadedLoader.SimpleThreadedLoader<>(task.createListener(getThreadSafeContext()))
                    )
            );
        }
        // Registers this screen as the ItemConsumer, so consume() is called with the request
        // later.
        result.addListenerAndStart(this);
    }

    @Override
    protected final void onSaveState(BundleState outState) {
        super.onSaveState(outState);
        // Called on every save. A task that returns null leaves stateKey absent, so onCreate2
        // skips restoreState.
        final Bundle state = task.saveState();
        if (state != null) {
            outState.putBundle(stateKey, state);
        }
    }


    /**
     * Whether closing is allowed comes straight from the transparent option in the args.
     */
    @Override
    protected final boolean isCloseAllowed() {
        return transparent;
    }

    @Override
    public final void consume(final RequestFactory.Request<ThreadedLoader.SimpleThreadedLoader<Object>, Object> subject) {
        // Reads the request's data with the activity, then processes it on the UI thread through
        // runOnUi.
        final Object result = subject.getDataOrShow(getActivity());
        runOnUi(() -> processResult(result));
    }
}
