/*
 * Models a fixed ladder of fractional amounts from 1.5 to 15, plus bmsUndefined for none. The
 * picker shows the float values through FloatListFormatter, and toString formats them as text.
 * Persistence writes the ordinal as an integer attribute.
 */
package app.model;

import app.callbacks.Sortable;
import app.formatter.FloatListFormatter;
import app.picker.PickerColumn;
import app.util.XmlWriter;
import app.util2.ArrayUtils;
import app.util2.EnumUtil;
import app.util2.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public enum ProtectionAmountFloat implements Sortable {
	bmsUndefined( 0f ), 
	bmsAmount1( 1.5f ), 
	bmsAmount2( 2.5f ), 
	bmsAmount3( 6f   ), 
	bmsAmount4( 10f  ), 
	bmsAmount5( 15f  );
	
	/**
	 * The displayed amount; bmsUndefined holds 0f.
	 */
	private final float amount;
	
	private ProtectionAmountFloat(float amount)
	{
		this.amount = amount;
	}
	
	private static final ProtectionAmountFloat[] selectableValues()
	{
		return EnumUtil.arrayOf(bmsAmount1, bmsAmount2, bmsAmount3, bmsAmount4, bmsAmount5);
	}
	
	public static final ProtectionAmountFloat fromCode(int code)
	{		
		return ArrayUtils.getOrDefault(selectableValues(), code, bmsUndefined);
	}
	
	public static final ProtectionAmountFloat fromIndex(int index)
	{
		// Index counts bmsUndefined at 0, like the ordinal written by writeTo.
		return Sortable.SortableUtils.getElement(values(), index);
	}
	
	public final void writeTo(XmlWriter dest, String attribute) throws IOException
	{
		if (this == ProtectionAmountFloat.bmsUndefined)
			return;
		
		// The float amount is never written, only the ordinal: bmsAmount2 (2.5) is stored as 2.
		dest.intAttribute(attribute, getSortKey());
	}

	@Override
	public final int getSortKey() {
		return ordinal();
	}
	
	public final PickerColumn toSelectOptions()
	{
		ProtectionAmountFloat[] values = selectableValues();
		List<Float> amounts = new ArrayList<>();
		// bmsAmount3 (6) sits at offset 2; bmsUndefined is not listed and falls back to 0.
		int index = ArrayUtils.indexOfObject(values, this);
		if (index < 0)
			index = 0;

		for (ProtectionAmountFloat value : values) {
			amounts.add(value.amount);
		}
		
		PickerColumn col = new PickerColumn();
		col.addSegment(FloatListFormatter.create(1, true, false, amounts));
		col.setOffset(index);
		return col;
	}
	
	@Override
	public final String toString()
	{
		// bmsUndefined renders as empty text, not as a zero amount.
		if (this == bmsUndefined)
			return "";
		
		return StringUtils.formatFloat(amount, 1, false);
	}
}
