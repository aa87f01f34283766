/*
 * Lists valve safety types, each tied to a label resource id, with sdssUndefined as the unset
 * state. Stored values use the ordinal, so they are read back with fromCode. The picker column
 * built by buildChoiceModel indexes only the five selectable constants, and fromSelectableCode
 * turns a picker position back into a constant.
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

public enum ValveSafetyType implements Sortable
{
	sdssUndefined(0),
	sdssYes(StringIds.strSdssYes),
	sdssNo(StringIds.strSdssNo),
	sdssPtValve(StringIds.strSdssPtValve),
	sdssSafetyValve(StringIds.strSdssSafetyValve),
	sdssThermalSafety(StringIds.strSdssThermalSafety);

	/**
	 * Label resource id, passed straight to the resource lookup and the picker list; sdssUndefined
	 * carries 0.
	 */
	protected final int value;

	private ValveSafetyType(int value)
	{
		this.value = value;
	}

	private static final ValveSafetyType[] selectableValues()
	{
		return EnumUtil.arrayOf(sdssYes, sdssNo, sdssPtValve, sdssSafetyValve, sdssThermalSafety);
	}

	/**
	 * Picker positions are shifted by one against ordinals. Position 0 is sdssYes (ordinal 1),
	 * position 4 is sdssThermalSafety, and anything else yields sdssUndefined.
	 */
	public static final ValveSafetyType fromSelectableCode(int code)
	{
		return ArrayUtils.getOrDefault(selectableValues(), code, sdssUndefined);
	}

	public static final ValveSafetyType fromCode(int code)
	{
		// Inverse of writeValue: code 3 returns sdssPtValve, and code 0 returns sdssUndefined.
		return Sortable.SortableUtils.getElement(values(), code);
	}

	public final void writeValue(XmlWriter serializer, String elementName) throws IOException
	{
		if (this != sdssUndefined)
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
		final ValveSafetyType[] values = selectableValues();
		// A value outside the selectable list, such as sdssUndefined, opens the picker on sdssYes
		// instead of failing with -1.
		int offset = ArrayUtils.indexOfObject(values, this);
		if (offset < 0)
			offset = 0;

		final List<Integer> res = new ArrayList<Integer>();
		for (final ValveSafetyType item : values)
			res.add(item.value);

		final PickerColumn correction = new PickerColumn();
		correction.addSegment(CompositeFormatter.createFromList(res));
		correction.setOffset(offset);

		return correction;
	}
}
