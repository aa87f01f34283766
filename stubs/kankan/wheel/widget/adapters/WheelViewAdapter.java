// Stand-in for the android-wheel library's WheelViewAdapter (not served): only what this app calls.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/** Supplies the item views of a wheel. */
public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
