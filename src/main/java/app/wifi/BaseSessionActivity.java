/*
 * Runs one command task built from a parcelled command batch and reacts when it finishes.
 * createIntent puts the batch and a close flag into the launch intent. onCreate2 reads them back,
 * lets the subclass set its layout through applyTitle, and recovers a task fragment kept across
 * recreation. startTask builds and attaches the task, and consume passes its outcome to onLoaded
 * only when the object delivered is that same pending task.
 */
package app.wifi;

import android.annotation.SuppressLint;
import android.content.Context;

import app.device3.CommandBatch;
import app.device3.CommandTask;
import app.fragment.FragmentRegistry;
import app.util.BundleAccessor;
import app.util.IntentBuilder;
import app.util.PluginScreen;
import app.util3.ItemConsumer;

import de.zentedor.tools.ui.CsReflectedActivity;

import dordetia.RequestFactory;

import res.ViewIds;

abstract class BaseSessionActivity
  extends CsReflectedActivity.SimpleReflectedItem
  implements ItemConsumer<Object> {

  private static final int extraProvider = ViewIds.keyData;
  private static final int extraEnabled = ViewIds.keyFlag;
  private static final int taskRequestCode = ViewIds.keyItem;
  private boolean enabled = false;

  protected CommandBatch repository;
  protected RequestFactory.Request<?, Object> pendingTask = null;

  abstract void applyTitle();

  abstract void onLoaded(boolean success);

  @SuppressLint("MissingPermission")
  final void startTask() {
    // If the batch yields no task for this context the screen finishes at once, and pendingTask
    // stays null.
    final CommandTask task = repository.newCommandTask(getThreadSafeContext());
    if (task == null) {
      finishActivity();
    } else {
      // The task is attached as a fragment under taskRequestCode, which is how onCreate2 finds it
      // again after recreation.
      pendingTask = attachFragment(taskRequestCode, RequestFactory.Request.ofFunction(task));
    }
  }

  static final IntentBuilder createIntent(Context context, CommandBatch repository, boolean enabled) {
    IntentBuilder intent = new IntentBuilder(context, CsReflectedActivity.SimpleActivity.OsLowTransparent.class);
    intent.putParcelableById(extraProvider, repository);
    intent.putBooleanById(extraEnabled, enabled);
    return intent;
  }

  @Override
  protected void onCreate2(PluginScreen state) {
    super.onCreate2(state);
    final BundleAccessor<?> host = getLifecycleHost();

    enabled = host.getBooleanById(extraEnabled);
    repository = host.getRequiredParcelableById(extraProvider);
    applyTitle();

    // Only restored state carries a fragment manager. On a first launch pendingTask stays null,
    // which tells subclasses to call startTask.
    FragmentRegistry manager = state == null ? null : state.getManager();
    if (manager != null) {
      pendingTask = (RequestFactory.Request<?, Object>) manager.getFragmentAt(taskRequestCode);
    }
  }

  @Override
  public final boolean isCloseAllowed() {
    // Closing is allowed exactly when the launch flag was true.
    return enabled;
  }

  @Override
  public void consume(Object task) {
    // The identity check ignores callbacks from any other object. onLoaded gets true when
    // getDataOrShow returns non-null data and false otherwise.
    if (task == pendingTask) {
      onLoaded(pendingTask.getDataOrShow(getActivity()) != null);
    }
  }

}
