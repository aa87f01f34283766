/*
 * Models an available / not-available choice with sdelUndefined meaning unanswered. Each state
 * maps to a label resource, a set state is written to XML as its ordinal, and the picker column
 * offers only the two answerable states.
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

public enum SdelAvailability implements Sortable {
	sdelUndefined(0),
	sdelAvailable(StringIds.sdelAvailable),
	sdelNotAvailable(StringIds.sdelNotAvailable);
	
	/**
	 * Label resource id; 0 for sdelUndefined.
	 */
	protected final int code;
	
	private SdelAvailability(int code)
	{
		this.code = code;
	}

	private final static SdelAvailability[] selectableValues()
	{
		// Positions here run one below the ordinals: sdelNotAvailable is at 1 and has ordinal 2.
		return EnumUtil.arrayOf(sdelAvailable, sdelNotAvailable);
	}
	
	public final static SdelAvailability fromCode(int code)
	{		
		return ArrayUtils.getOrDefault(selectableValues(), code, sdelUndefined);
	}
	
	public final static SdelAvailability fromIndex(int index)
	{
		// Counts sdelUndefined as position 0, since values() lists every constant.
		return Sortable.SortableUtils.getElement(values(), index);
	}
	
	public final void writeTo(XmlWriter dest, String attribute) throws IOException
	{
		// An unanswered value is omitted from the XML.
		if (this == SdelAvailability.sdelUndefined)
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
		SdelAvailability[] values = selectableValues();
		List<Integer> codes = new ArrayList<>();
		// Negative for sdelUndefined, then reset so the first option is preselected.
		int index = ArrayUtils.indexOfObject(values, this);
		if (index < 0)
			index = 0;

		for (SdelAvailability value : values) {
			codes.add(value.code);
		}
		
		PickerColumn col = new PickerColumn();
		col.addSegment(CompositeFormatter.createFromList(codes));
		col.setOffset(index);
		return col;
	}
}
