/*
 * Models a planned / yes / no status with sdelsUndefined for unset. Each status has a label
 * resource, a set status is written to XML as its ordinal, and the three real statuses are offered
 * as a picker column.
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

public enum SdelStatus implements Sortable {
	sdelsUndefined(0),
	sdelsPlanned(StringIds.sdelStatusPlanned),
	sdelsYes(StringIds.sdelStatusYes),
	sdelsNo(StringIds.sdelStatusNo);
	
	/**
	 * Label resource id; sdelsUndefined uses 0.
	 */
	protected final int code;
	
	private SdelStatus(int code)
	{
		this.code = code;
	}

	private final static SdelStatus[] selectableValues()
	{
		// Three statuses in declaration order, so sdelsYes is at position 1 here and has ordinal
		// 2.
		return EnumUtil.arrayOf(sdelsPlanned, sdelsYes, sdelsNo);
	}
	
	public final static SdelStatus fromCode(int code)
	{		
		return ArrayUtils.getOrDefault(selectableValues(), code, sdelsUndefined);
	}
	
	public final static SdelStatus fromIndex(int index)
	{
		// values() includes sdelsUndefined, so index 3 resolves to sdelsNo.
		return Sortable.SortableUtils.getElement(values(), index);
	}
	
	public final void writeTo(XmlWriter dest, String attribute) throws IOException
	{
		if (this == SdelStatus.sdelsUndefined)
			return;
		
		// Stores the ordinal, for example 1 for sdelsPlanned.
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
		SdelStatus[] values = selectableValues();
		List<Integer> codes = new ArrayList<>();
		// sdelsNo opens the picker at offset 2; sdelsUndefined falls back to 0 (planned).
		int index = ArrayUtils.indexOfObject(values, this);
		if (index < 0)
			index = 0;

		for (SdelStatus value : values) {
			codes.add(value.code);
		}
		
		PickerColumn col = new PickerColumn();
		col.addSegment(CompositeFormatter.createFromList(codes));
		col.setOffset(index);
		return col;
	}
}
