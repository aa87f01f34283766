/*
 * Holds one int and a kind tag that together decide how applyTo sets a view's background.
 */
package app.ui.value;

import android.view.View;

import de.zentedor.tools.ui.ViewUtils;

/** can wrap both a resource value and a direct color value */
public final class ColorValue
{
	private final int color;
	private final int kind;

	private ColorValue(int color, int kind)
	{
		this.color = color;
		this.kind = kind;
	}

	public final void applyTo(View view)
	{
		if(view != null)
		{
			// Kind 1 treats the int as a theme attribute resolved against the view's context, kind
			// 0 uses it as the color itself, and kind 2, made by drawableRes, passes it to
			// setBackgroundRes. A null view is ignored.
			switch(kind)
			{
				case 1:
					view.setBackgroundColor(ViewUtils.resolveAttr(view.getContext(), color));
					break;
				case 0:
					view.setBackgroundColor(this.color);
					break;
				default:
					ViewUtils.setBackgroundRes(color, view);
					break;
			}
		}
	}

	public static final ColorValue color(int color)
	{
		return new ColorValue(color, 0);
	}

	public static final ColorValue kind(int type)
	{
		return new ColorValue(type, 1);
	}

	public static final ColorValue drawableRes(int res)
	{
		return new ColorValue(res, 2);
	}
}
