package systembar;

import android.view.Window;
import android.view.WindowManager;

/**
 * Style of one system bar (status or navigation bar): a colour and/or translucency. Unset values
 * leave the window as its theme made it.
 */
public final class BarTint {

	private final boolean statusBar;

	/**
	 * Null leaves the bar colour as the theme set it, and so does a null translucent for the flag.
	 */
	private Integer color = null;

	private Boolean translucent = null;

	public BarTint(final boolean statusBar) {
		this.statusBar = statusBar;
	}

	public final void setColor(final int color) {
		this.color = color;
	}

	public final void setTranslucent() {
		translucent = Boolean.TRUE;
	}

	public final void setOpaque() {
		translucent = Boolean.FALSE;
	}

	public final void apply(final Window window) {
		final int flag = statusBar ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS : WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

		// True adds the bar's translucent flag, false clears it, null leaves it untouched.
		if (translucent != null) {
			if (translucent) {
				window.addFlags(flag);
			}
			else {
				window.clearFlags(flag);
			}
		}

		if (color != null) {
			// Bar colours take effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, so it is added
			// before the colour is set.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			if (statusBar) {
				window.setStatusBarColor(color);
			}
			else {
				window.setNavigationBarColor(color);
			}
		}
	}
}
