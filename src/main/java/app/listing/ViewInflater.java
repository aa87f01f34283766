/*
 * Wraps a LayoutInflater to inflate layouts for a parent and to replace a view's layout params
 * with a fixed width and height.
 */
package app.listing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewInflater
{
	private final LayoutInflater inflater;

	public ViewInflater(LayoutInflater inflater)
	{
		this.inflater = inflater;
	}

	public final View inflate(ViewGroup parent, int layoutRes)
	{
		// Passing false uses the parent only to build layout params, so the caller must add the
		// view itself.
		return inflater.inflate(layoutRes, parent, false);
	}

	public final <T extends View> T setLayoutSize(T view, int width, int height)
	{
		view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		return view;
	}
}
