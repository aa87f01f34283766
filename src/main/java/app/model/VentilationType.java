/*
 * Models ventilation schedules with label resources, keeping bvUndefined, meaning not chosen,
 * apart from bvNone, which is a real answer. A chosen schedule is written to XML as its ordinal,
 * and the picker column lists the five schedules, starting with bvNone.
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

public enum VentilationType implements Sortable {
	bvUndefined(0), 
	bvNone(StringIds.ventilationNone),
	bvNight(StringIds.ventilationNight), 
	bvNiWeekend(StringIds.ventilationNightWeekend), 
	bvNiWeHoliday(StringIds.ventilationNightWeekendHoliday), 
	bvVacation(StringIds.ventilationVacation);
	
	/**
	 * Resource id of the schedule's label; bvUndefined holds 0.
	 */
	private final int code;

	private VentilationType(int code)
	{
		this.code = code;
	}

	private final static VentilationType[] selectableValues()
	{
		// bvNone is selectable and sits at position 0; only bvUndefined is left out.
		return EnumUtil.arrayOf(bvNone, bvNight, bvNiWeekend, bvNiWeHoliday, bvVacation);
	}
	
	public final static VentilationType fromCode(int code)
	{
		return ArrayUtils.getOrDefault(selectableValues(), code, bvUndefined);
	}
	
	public final static VentilationType fromIndex(int index)
	{
		// Uses ordinal numbering, so index 1 is bvNone, not bvUndefined.
		return Sortable.SortableUtils.getElement(values(), index);
	}
	
	public final void writeTo(XmlWriter dest, String attribute) throws IOException
	{
		// Only bvUndefined is skipped; bvNone still writes its ordinal, 1.
		if (this == VentilationType.bvUndefined)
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
		VentilationType[] values = selectableValues();
		List<Integer> codes = new ArrayList<>();
		// bvVacation opens the picker at offset 4; bvUndefined is clamped to 0, which shows
		// bvNone.
		int index = ArrayUtils.indexOfObject(values, this);
		if (index < 0)
			index = 0;

		for (VentilationType value : values) {
			codes.add(value.code);
		}

		PickerColumn col = new PickerColumn();
		col.addSegment(CompositeFormatter.createFromList(codes));
		col.setOffset(index);
		return col;
	}
}
