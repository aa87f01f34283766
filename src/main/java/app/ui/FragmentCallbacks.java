/*
 * Groups single-method listener interfaces, one for each activity lifecycle step from create to
 * destroy, each receiving the BaseActivity involved. All of them extend FragmentCallbacks, so an
 * object implementing only the steps it needs still shares one common type.
 */
package app.ui;

import de.zentedor.tools.ui.BaseActivity;

public interface FragmentCallbacks {
	public interface CreateListener extends FragmentCallbacks {
		public void onCreate(BaseActivity activity);
	}

	public interface DestroyListener extends FragmentCallbacks {
		public void onDestroy3(BaseActivity activity);
	}

	public interface PauseListener extends FragmentCallbacks {
		public void onPause3(BaseActivity activity);
	}
	
	public interface ResumeListener extends FragmentCallbacks {
		public void onResume3(BaseActivity activity);
	}
	
	public interface StartListener extends FragmentCallbacks {
		public void onStart(BaseActivity activity);
	}
	
	public interface StopListener extends FragmentCallbacks {
		public void onStop(BaseActivity activity);
	}
}
