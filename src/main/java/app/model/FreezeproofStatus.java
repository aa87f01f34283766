/*
 * Lists freezeproof states, each paired with a string resource id for its label, plus an undefined
 * state. Two numbering schemes exist side by side. fromCode and writeValue use the ordinal.
 * fromSelectableCode and buildChoiceModel use positions in the selectable list, which leaves out
 * sdwgUndefined.
 */
package app.model;

import android.content.Context;

import app.callbacks.Sortable;
import app.formatter.CompositeFormatter;
import app.picker.PickerColumn;
import resources2.StringIds;
import app.util.XmlWriter;
import app.util2.ArrayUtils;
import app.util2.EnumUtil;
import app.util2.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public enum FreezeproofStatus implements Sortable
{
	sdwgUndefined(0),
	sdwgFreezeproof(StringIds.strSdwgFreezeproof),
	sdwgNotFreezeproof(StringIds.strSdwgNotFreezeproof),
	sdwgNotAvailable(StringIds.strSdwgNotAvailable),
	sdwgAvailable(StringIds.strSdwgAvailable);

	/**
	 * String resource id used for the label and for the picker text; it is 0 for sdwgUndefined.
	 */
	protected final int value;

	private FreezeproofStatus(int value)
	{
		this.value = value;
	}

	private static final FreezeproofStatus[] selectableValues()
	{
		return EnumUtil.arrayOf(sdwgFreezeproof, sdwgNotFreezeproof, sdwgNotAvailable, sdwgAvailable);
	}

	/**
	 * Maps a picker position to a constant. Position 1 gives sdwgNotFreezeproof (ordinal 2). A
	 * code outside the four selectable positions gives sdwgUndefined.
	 */
	public static final FreezeproofStatus fromSelectableCode(int code)
	{
		return ArrayUtils.getOrDefault(selectableValues(), code, sdwgUndefined);
	}

	public static final FreezeproofStatus fromCode(int code)
	{
		return Sortable.SortableUtils.getElement(values(), code);
	}

	/**
	 * Writes the ordinal, so reordering the constants changes stored values. The undefined state
	 * writes no attribute.
	 */
	public final void writeValue(XmlWriter serializer, String elementName) throws IOException
	{
		if (this != sdwgUndefined)
		{
			serializer.intAttribute(elementName, getSortKey());
		}
	}

	@Override
	public final int getSortKey()
	{
		return ordinal();
	}

	public final String getLabel(Context ctx)
	{
		return StringUtils.getResourceStringOrEmpty(ctx, value);
	}

	public final PickerColumn buildChoiceModel()
	{
		final FreezeproofStatus[] values = selectableValues();
		// sdwgUndefined is not in the selectable list, so its -1 index falls back to the first
		// option; sdwgAvailable gives offset 3.
		int offset = ArrayUtils.indexOfObject(values, this);
		if (offset < 0)
			offset = 0;

		final List<Integer> res = new ArrayList<Integer>();
		for (final FreezeproofStatus item : values)
			res.add(item.value);

		final PickerColumn correction = new PickerColumn();
		correction.addSegment(CompositeFormatter.createFromList(res));
		correction.setOffset(offset);

		return correction;
	}
}
