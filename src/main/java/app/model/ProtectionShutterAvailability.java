/*
 * Models an available / not-available state for a protection shutter, with pshUndefined as unset.
 * It shares label resources with ProtectionSwitchAvailability. Its ordinal goes to XML when set,
 * and its picker column lists only pshAvailable and pshNotAvailable.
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

public enum ProtectionShutterAvailability implements Sortable {
	pshUndefined(0),
	pshAvailable(StringIds.protectionAvailable),
	pshNotAvailable(StringIds.protectionNotAvailable);
	
	/**
	 * Label resource id; pshUndefined uses 0.
	 */
	protected final int code;
	
	private ProtectionShutterAvailability(int code)
	{
		this.code = code;
	}

	private static final ProtectionShutterAvailability[] selectableValues()
	{
		// Two entries, so any picker offset is 0 or 1.
		return EnumUtil.arrayOf(pshAvailable, pshNotAvailable);
	}
	
	public final static ProtectionShutterAvailability fromCode(int code)
	{		
		return ArrayUtils.getOrDefault(selectableValues(), code, pshUndefined);
	}
	
	public final static ProtectionShutterAvailability fromIndex(int index)
	{
		// values() includes pshUndefined, so index 2 here means pshNotAvailable.
		return Sortable.SortableUtils.getElement(values(), index);
	}
	
	public final void writeTo(XmlWriter dest, String attribute) throws IOException
	{
		// Returning early leaves the attribute absent for an unset shutter state.
		if (this == ProtectionShutterAvailability.pshUndefined)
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
		ProtectionShutterAvailability[] values = selectableValues();
		List<Integer> codes = new ArrayList<>();
		// pshUndefined gives a negative index, which is reset so pshAvailable is preselected.
		int index = ArrayUtils.indexOfObject(values, this);
		if (index < 0)
			index = 0;

		for (ProtectionShutterAvailability value : values) {
			codes.add(value.code);
		}
		
		PickerColumn col = new PickerColumn();
		col.addSegment(CompositeFormatter.createFromList(codes));
		col.setOffset(index);
		return col;
	}
}
