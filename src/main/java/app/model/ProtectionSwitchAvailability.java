/*
 * Models an available / not-available state for a protection switch, with pscUndefined as unset.
 * Labels reuse the protection string resources. writeTo emits the ordinal only when a value is
 * set, and toSelectOptions builds a two-entry picker column.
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

public enum ProtectionSwitchAvailability implements Sortable {
	pscUndefined(0),
	pscAvailable(StringIds.protectionAvailable),
	pscNotAvailable(StringIds.protectionNotAvailable);
	
	/**
	 * String resource id for getLabel; pscUndefined holds 0.
	 */
	protected final int code;
	
	private ProtectionSwitchAvailability(int code)
	{
		this.code = code;
	}

	private static final ProtectionSwitchAvailability[] selectableValues()
	{
		// pscUndefined is excluded, so pscAvailable is at position 0 here and has ordinal 1.
		return EnumUtil.arrayOf(pscAvailable, pscNotAvailable);
	}
	
	public final static ProtectionSwitchAvailability fromCode(int code)
	{		
		return ArrayUtils.getOrDefault(selectableValues(), code, pscUndefined);
	}
	
	public final static ProtectionSwitchAvailability fromIndex(int index)
	{
		// Index follows ordinal numbering, with pscUndefined at 0.
		return Sortable.SortableUtils.getElement(values(), index);
	}
	
	public final void writeTo(XmlWriter dest, String attribute) throws IOException
	{
		// No attribute is written when nothing has been chosen.
		if (this == ProtectionSwitchAvailability.pscUndefined)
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
		ProtectionSwitchAvailability[] values = selectableValues();
		List<Integer> codes = new ArrayList<>();
		// Clamping a negative index means pscUndefined shows the picker on pscAvailable.
		int index = ArrayUtils.indexOfObject(values, this);
		if (index < 0)
			index = 0;

		for (ProtectionSwitchAvailability value : values) {
			codes.add(value.code);
		}
		
		PickerColumn col = new PickerColumn();
		col.addSegment(CompositeFormatter.createFromList(codes));
		col.setOffset(index);
		return col;
	}
}
