/*
 * Three-state yes/no choice: undefined, yes and no, each with a label resource id. Storage uses
 * ordinals through writeValue and fromCode. The two-entry picker column uses selectable positions,
 * which fromSelectableCode converts back.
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

public enum YesNoOption implements Sortable
{
	sdfpUndefined(0),
	sdfpYes(StringIds.strSdfpYes),
	sdfpNo(StringIds.strSdfpNo);

	/**
	 * Label resource id; 0 marks sdfpUndefined, which has no label in the picker.
	 */
	protected final int value;

	private YesNoOption(int value)
	{
		this.value = value;
	}

	private static final YesNoOption[] selectableValues()
	{
		return EnumUtil.arrayOf(sdfpYes, sdfpNo);
	}

	/**
	 * Position 0 is sdfpYes and 1 is sdfpNo; any other code returns sdfpUndefined.
	 */
	public static final YesNoOption fromSelectableCode(int code)
	{
		return ArrayUtils.getOrDefault(selectableValues(), code, sdfpUndefined);
	}

	public static final YesNoOption fromCode(int code)
	{
		// Uses ordinals, so code 2 means sdfpNo here while position 2 means undefined in
		// fromSelectableCode.
		return Sortable.SortableUtils.getElement(values(), code);
	}

	public final void writeValue(XmlWriter serializer, String elementName) throws IOException
	{
		// An undefined answer writes no attribute at all.
		if (this != sdfpUndefined)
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
		final YesNoOption[] values = selectableValues();
		int offset = ArrayUtils.indexOfObject(values, this);
		// sdfpUndefined is absent from the selectable pair, so the picker starts on sdfpYes.
		if (offset < 0)
			offset = 0;

		final List<Integer> res = new ArrayList<Integer>();
		for (final YesNoOption item : values)
			res.add(item.value);

		final PickerColumn correction = new PickerColumn();
		correction.addSegment(CompositeFormatter.createFromList(res));
		correction.setOffset(offset);

		return correction;
	}
}
