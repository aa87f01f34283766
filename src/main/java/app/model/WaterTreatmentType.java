/*
 * Lists water treatment types with their label resource ids and an undefined state that is never
 * offered for selection. Persistence writes the ordinal through writeValue, which fromCode
 * decodes. The picker path works on the six selectable constants: buildChoiceModel builds the
 * column, and fromSelectableCode maps the chosen position back.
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

public enum WaterTreatmentType implements Sortable
{
	sdwtUndefined(0),
	sdwtDosage(StringIds.strSdwtDosage),
	sdwtDeferrisation(StringIds.strSdwtDeferrisation),
	sdwtSoftening(StringIds.strSdwtSoftening),
	sdwtNone(StringIds.strSdwtNone),
	sdwtOsmosis(StringIds.strSdwtOsmosis),
	sdwtOthers(StringIds.strSdwtOthers);

	/**
	 * Resource id of the label; 0 for sdwtUndefined, which getLabel still passes to the lookup.
	 */
	protected final int value;

	private WaterTreatmentType(int value)
	{
		this.value = value;
	}

	private static final WaterTreatmentType[] selectableValues()
	{
		return EnumUtil.arrayOf(sdwtDosage, sdwtDeferrisation, sdwtSoftening, sdwtNone, sdwtOsmosis, sdwtOthers);
	}

	/**
	 * Position 3 gives sdwtNone (ordinal 4) because the selectable array skips sdwtUndefined;
	 * out-of-range positions return sdwtUndefined.
	 */
	public static final WaterTreatmentType fromSelectableCode(int code)
	{
		return ArrayUtils.getOrDefault(selectableValues(), code, sdwtUndefined);
	}

	public static final WaterTreatmentType fromCode(int code)
	{
		return Sortable.SortableUtils.getElement(values(), code);
	}

	public final void writeValue(XmlWriter serializer, String elementName) throws IOException
	{
		// Skipping the undefined state leaves the attribute absent rather than writing ordinal 0.
		if (this != sdwtUndefined)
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
		final WaterTreatmentType[] values = selectableValues();
		// The offset is the current value's position in the selectable list, e.g. sdwtOsmosis
		// gives 4. A missing value (-1) is clamped to 0.
		int offset = ArrayUtils.indexOfObject(values, this);
		if (offset < 0)
			offset = 0;

		// Column entries are resource ids in selectable order, so list index equals the code that
		// fromSelectableCode expects.
		final List<Integer> res = new ArrayList<Integer>();
		for (final WaterTreatmentType item : values)
			res.add(item.value);

		final PickerColumn correction = new PickerColumn();
		correction.addSegment(CompositeFormatter.createFromList(res));
		correction.setOffset(offset);

		return correction;
	}
}
