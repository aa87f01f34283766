/*
 * Models a three-state available / not-available choice for heating, with ihUndefined meaning no
 * answer yet. Its value is serialized as an ordinal XML attribute, its label is resolved from
 * string resources, and its picker column lists the two real answers.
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

public enum HeatingAvailability implements Sortable {
	ihUndefined(0),
	ihAvailable(StringIds.available),
	ihNotAvailable(StringIds.notAvailable);
	
	/**
	 * String resource id used by getLabel; 0 for ihUndefined.
	 */
	protected final int code;
	
	private HeatingAvailability(int code)
	{
		this.code = code;
	}

	private static final HeatingAvailability[] selectableValues()
	{
		// Only the two answerable states. Here ihNotAvailable is at position 1, while its ordinal
		// is 2.
		return EnumUtil.arrayOf(ihAvailable, ihNotAvailable);
	}
	
	public final static HeatingAvailability fromCode(int code)
	{		
		return ArrayUtils.getOrDefault(selectableValues(), code, ihUndefined);
	}
	
	public final static HeatingAvailability fromIndex(int index)
	{
		// Positions count ihUndefined as 0 because values() includes it.
		return Sortable.SortableUtils.getElement(values(), index);
	}
	
	public final void writeTo(XmlWriter dest, String attribute) throws IOException
	{
		// Skipping the write keeps an unanswered field absent from the XML.
		if (this == HeatingAvailability.ihUndefined)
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
		HeatingAvailability[] values = selectableValues();
		List<Integer> codes = new ArrayList<>();
		// For ihUndefined this is negative and is reset to 0, so the first option is preselected.
		int index = ArrayUtils.indexOfObject(values, this);
		if (index < 0)
			index = 0;

		for (HeatingAvailability value : values) {
			codes.add(value.code);
		}
		
		PickerColumn col = new PickerColumn();
		col.addSegment(CompositeFormatter.createFromList(codes));
		col.setOffset(index);
		return col;
	}
}
