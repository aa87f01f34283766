/*
 * Maps data tied to a view, given that view, to a transformed value.
 */
package app.view.transition;

import android.view.View;

public interface ViewDataTransform<Data> {
	Data transform(View v, Data data);
}
