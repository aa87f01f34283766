/*
 * Abstract activity base that fixes three CsBaseActivity hooks to set answers: back handling and
 * saving both report true, and the theme delegate is ThemeStyle.getDefault().
 */
package de.zentedor.tools.ui;

import android.content.Context;

import theme.ThemeStyle;
import app.util.IntentBuilder;

public abstract class BaseActivity2 extends CsBaseActivity {

	/**
	 * Option builders use this to wrap a subclass in a transparent-activity intent.
	 */
	protected static final IntentBuilder buildTransparentActivity( final Context context,final Class<? extends BaseActivity2> clazz ) {
		return CsReflectedActivity.SimpleActivity.OsTransparent.createTransparentIntent( context,clazz );
	}

	public BaseActivity2() {
		super();
	}

	@Override
	protected final boolean handleBackPressed() {
		return true;
	}

	@Override
	protected final boolean isSavingEnabled() {
		return true;
	}

	@Override
	protected final ThemeStyle createDelegate() {
		return ThemeStyle.getDefault();
	}

}
