/*
 * Models a three-state available / not-available choice for a connection, with icUndefined as the
 * unset state. Labels come from string resources, and writeTo stores the ordinal as an XML
 * attribute. toSelectOptions offers only the two real answers in a picker column.
 */
package app.model;

import android.content.Context;

import app.callbacks.Sortable;
import app.formatter.CompositeFormatter;
import resources2.StringIds;
import app.picker.PickerColumn;
import app.util.XmlWriter;
import app.util2.ArrayUtils;
import app.util2.EnumUtil;
import app.util2.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public enum ConnectionAvailability implements Sortable {
	icUndefined(0),
	icAvailable(StringIds.available),
	icNotAvailable(StringIds.notAvailable);
	
	/**
	 * Label resource id; icUndefined holds 0.
	 */
	protected final int code;
	
	private ConnectionAvailability(int code)
	{
		this.code = code;
	}

	private static final ConnectionAvailability[] selectableValues()
	{
		// icUndefined is left out, so icAvailable sits at position 0 here even though its ordinal
		// is 1.
		return EnumUtil.arrayOf(icAvailable, icNotAvailable);
	}
	
	public final static ConnectionAvailability fromCode(int code)
	{		
		return ArrayUtils.getOrDefault(selectableValues(), code, icUndefined);
	}
	
	public final static ConnectionAvailability fromIndex(int index)
	{
		// Indexes values(), which includes icUndefined at 0, matching the ordinal getSortKey
		// reports.
		return Sortable.SortableUtils.getElement(values(), index);
	}
	
	public final void writeTo(XmlWriter dest, String attribute) throws IOException
	{
		// No attribute is emitted for the unset value.
		if (this == ConnectionAvailability.icUndefined)
			return;
		
		dest.intAttribute(attribute, getSortKey());
	}

	@Override
	public final int getSortKey() {
		return ordinal();
	}
	
	public final String getLabel(Context ctx)
	{		
		return StringUtils.getResourceStringOrEmpty(ctx, code);
	}

	public final PickerColumn toSelectOptions()
	{
		ConnectionAvailability[] values = selectableValues();
		List<Integer> codes = new ArrayList<>();
		// icUndefined is not found here; the clamp below makes the picker open on icAvailable.
		int index = ArrayUtils.indexOfObject(values, this);
		if (index < 0)
			index = 0;

		for (ConnectionAvailability value : values) {
			codes.add(value.code);
		}
		
		PickerColumn col = new PickerColumn();
		col.addSegment(CompositeFormatter.createFromList(codes));
		col.setOffset(index);
		return col;
	}
}
