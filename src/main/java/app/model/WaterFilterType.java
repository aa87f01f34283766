/*
 * Models water filter choices, each with a label resource id, with iwfUndefined meaning nothing
 * chosen and iwfNone meaning an explicit no-filter answer. A chosen value is written to XML as its
 * ordinal, and the picker column lists the eight real choices in declaration order.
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

public enum WaterFilterType implements Sortable {
	iwfUndefined(0),
	iwfNone(StringIds.filterNone),
	iwfSyrDrufi(StringIds.filterDrufi),
	iwfSyrDrufiMax(StringIds.filterDrufiMax),
	iwfSyrDuo(StringIds.filterDuo),
	iwfSyrFlange(StringIds.filterFlange),
	iwfSyrProClean(StringIds.filterProClean),
	iwfSyrProtect(StringIds.filterProtect),
	iwfExternalBrand(StringIds.filterExternalBrand);
	
	/**
	 * String resource id for the label; iwfUndefined carries 0.
	 */
	private final int code;
	
	private WaterFilterType(int code)
	{
		this.code = code;
	}

	private static final WaterFilterType[] selectableValues()
	{
		// Every constant except iwfUndefined, so iwfExternalBrand ends up at position 7 here,
		// while its ordinal is 8.
		return EnumUtil.arrayOf(iwfNone, iwfSyrDrufi, iwfSyrDrufiMax, iwfSyrDuo, iwfSyrFlange, iwfSyrProClean, iwfSyrProtect, iwfExternalBrand);
	}
	
	public final static WaterFilterType fromCode(int code)
	{		
		return ArrayUtils.getOrDefault(selectableValues(), code, iwfUndefined);
	}
	
	public final static WaterFilterType fromIndex(int index)
	{
		// Index matches ordinals because values() includes iwfUndefined at 0.
		return Sortable.SortableUtils.getElement(values(), index);
	}
	
	public final void writeTo(XmlWriter dest, String attribute) throws IOException
	{
		// iwfUndefined writes nothing; iwfNone is a real answer and writes 1.
		if (this == WaterFilterType.iwfUndefined)
			return;
		
		// The stored number is the ordinal, for example 4 for iwfSyrDuo.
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
		WaterFilterType[] values = selectableValues();
		List<Integer> codes = new ArrayList<>();
		// A missing entry, which can only be iwfUndefined, gives a negative index. It is reset to
		// 0, which preselects iwfNone.
		int index = ArrayUtils.indexOfObject(values, this);
		if (index < 0)
			index = 0;

		for (WaterFilterType value : values) {
			codes.add(value.code);
		}
		
		PickerColumn col = new PickerColumn();
		col.addSegment(CompositeFormatter.createFromList(codes));
		col.setOffset(index);
		return col;
	}
}
