/*
 * Base Fragment that gives FragmentRegistry a finish hook and a registered flag, and makes every
 * instance retained across configuration changes. finishActivity runs the subclass's onFinish. The
 * lifecycle overrides only record an assertion trace when Assertions.ENABLED and otherwise defer
 * to Fragment. onCreate and onCreateView are final, so subclasses cannot change retention or
 * supply a view.
 */
package app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.Assertions;

/**
 * Fragment with an associated lifecycle.
 *
 */
public abstract class ManagedFragment extends Fragment {

	/**
	 * Set to true when a FragmentRegistry entry is created; restoring a registry finishes and
	 * drops any fragment whose flag is still false, such as a newly constructed instance.
	 */
	boolean registered = false;

	/**
	 * @see #onFinish()
	 */
	/* package */
	final void finishActivity() {

		if (Assertions.ENABLED) {

			Assertions.expectSame(this, "activityFinish");

		}

		onFinish();

	}

	/**
	 * Called whenever the associated Activity has completed execution.
	 */
	protected abstract void onFinish();

	/* (non-Javadoc)
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		if (Assertions.ENABLED) {

			Assertions.expectSame(this, "onActivityCreated");

		}

	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		if (Assertions.ENABLED) {

			Assertions.expectSame(this, "onAttach(Activity)");

		}

	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onAttach(android.content.Context)
	 */
	@Override
	public void onAttach(Context context) {

		super.onAttach(context);

		if (Assertions.ENABLED) {

			Assertions.expectSame(this, "onAttach(Context)");

		}

	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Retaining keeps this instance, and so its registered flag and subclass fields, across
		// activity recreation; restoreEntry relies on this.
		setRetainInstance(true);

		if (Assertions.ENABLED) {

			Assertions.expectSame(this, "onCreate");

		}

	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

// The default implementation provides no view.
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {

		// Teardown callbacks log before calling super, while setup callbacks log after it.
		if (Assertions.ENABLED) {

			Assertions.expectSame(this, "onDestroy");

		}

		super.onDestroy();

	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach() {

		if (Assertions.ENABLED) {

			Assertions.expectSame(this, "onDetach");

		}

		super.onDetach();

	}

}
