/*
 * Holds a page list item tied to a valve status owner. It records a change only when a new id
 * differs from the owner's current group name, ignoring case. After recording, it notifies the
 * single attached sink, passing itself as the value.
 */
package app.chart;

import android.os.Parcel;

import app.device.ValveStatusBase;
import app.device3.PageItem;
import app.device4.Attachable;
import app.device4.ValueSink;
import app.util2.StringUtils;
import app.util3.Converter;

/*
 * App session item
 */

public final class SessionItem extends PageItem.PageItemList implements ValueSink, Attachable {

	/**
	 * Constants
	 */

	public static final Converter.BiConverter<ValveStatusBase<?, ?>, Parcel, SessionItem> PARCEL_FACTORY = (data, in) -> new SessionItem(data, in);

	/**
	 * Member variables
	 */

	private final ValveStatusBase<?, ?> owner;
	/**
	 * Only one sink is kept; attach replaces any previous one.
	 */
	private ValueSink listener = null;

	/**
	 * Constructors
	 */

	public SessionItem(ValveStatusBase<?, ?> data, int captionResId) {
		super(captionResId);
		owner = data;
	}

	private SessionItem(ValveStatusBase<?, ?> data, Parcel in) {
		super(in);
		owner = data;
	}

	/**
	 * Implementation
	 */


	public boolean changeValue(String id, int mode) {
		final String current = owner.getGroupName();
		// An empty current name, or an id equal to it ignoring case, records nothing and returns
		// false.
		if (!StringUtils.isEmpty(current) && !current.equalsIgnoreCase(id)) {
			super.addItem(current, id, mode);
			// Notifies the attached sink once the change has been recorded.
			accept(this);
			return true;
		}
		return false;
	}

	@Override
	public void attach(ValueSink newListener) {
		listener = newListener;
	}

	@Override
	public void accept(Object data) {
		ValueSink target = listener;
		if (target != null) {
			// The sink always receives this item, not the data argument.
			target.accept(this);
		}
	}
}
