// Stand-in for the android-wheel library's AbstractWheelTextAdapter (not served): only what this app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Adapter whose items are text views, from a layout or made plain. */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;

	private final int itemResource;
	private final int itemTextResource;
	private int textColor = 0xFF101010;
	private int textSize = 24;

	protected AbstractWheelTextAdapter(final Context context, final int itemResource, final int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	/**
	 * Without items until a subclass says otherwise.
	 */
	@Override
	public int getItemsCount() {
		return 0;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(final int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getItemTextResource() {
		return itemTextResource;
	}

	@Override
	public View getItem(final int index, View convertView, final ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = (itemResource > 0) ? LayoutInflater.from(context).inflate(itemResource, parent, false) : new TextView(context);
		}
		final View found = (itemTextResource > 0) ? convertView.findViewById(itemTextResource) : convertView;
		if (found instanceof TextView) {
			final TextView text = (TextView) found;
			text.setText(getItemText(index));
			text.setTextColor(textColor);
			// Size in pixels; the library sets it in sp, and also centres and bolds the text.
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		return convertView;
	}
}
