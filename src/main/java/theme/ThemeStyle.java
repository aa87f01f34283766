package theme;

import android.view.Window;

import systembar.BarTint;

/**
 * Style of an activity's system bars (status and navigation bar), applied to its window when the
 * activity is created.
 */
public class ThemeStyle {

	private final BarTint statusBar = new BarTint(true);

	private final BarTint navigationBar = new BarTint(false);

	/**
	 * @return a style that leaves both bars as the theme made them.
	 */
	public static ThemeStyle getDefault() {
		return new ThemeStyle();
	}

	public final BarTint getStatusBar() {
		return statusBar;
	}

	public final BarTint getNavigationBar() {
		return navigationBar;
	}

	public final void apply(final Window window) {
		// A null window is skipped, so callers need not check it.
		if (window != null) {
			// Each bar sets only its own flag and colour; both may add the shared
			// draws-backgrounds flag.
			statusBar.apply(window);
			navigationBar.apply(window);
		}
	}
}
