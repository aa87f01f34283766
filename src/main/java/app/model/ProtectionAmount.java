/*
 * Models a fixed ladder of integer amounts from 15 to 200, plus bhcUndefined for none.
 * toSelectOptions shows the amounts as numbers through IntegerListFormatter, and toString formats
 * the amount as text. writeTo persists the ordinal rather than the amount.
 */
package app.model;

import app.callbacks.Sortable;
import app.formatter.IntegerListFormatter;
import app.picker.PickerColumn;
import app.util.XmlWriter;
import app.util2.ArrayUtils;
import app.util2.EnumUtil;
import app.util2.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public enum ProtectionAmount implements Sortable {
	bhcUndefined( 0 ), 
	bhcAmount1(   15 ), 
	bhcAmount2(   20 ), 
	bhcAmount3(   25 ), 
	bhcAmount4(   32 ), 
	bhcAmount5(   40 ), 
	bhcAmount6(   50 ), 
	bhcAmount7(   65 ), 
	bhcAmount8(   80 ), 
	bhcAmount9(  100 ), 
	bhcAmount10( 125 ), 
	bhcAmount11( 150 ), 
	bhcAmount12( 200 );
	
	/**
	 * The displayed numeric value, not a resource id; bhcUndefined holds 0.
	 */
	private final int amount;
	
	private ProtectionAmount(int amount)
	{
		this.amount = amount;
	}
	
	private static final ProtectionAmount[] selectableValues()
	{
		// All amounts except bhcUndefined, in ascending order.
		return EnumUtil.arrayOf(bhcAmount1, bhcAmount2, bhcAmount3, bhcAmount4, bhcAmount5, bhcAmount6, bhcAmount7, bhcAmount8, bhcAmount9, bhcAmount10, bhcAmount11, bhcAmount12);
	}
	
	public static final ProtectionAmount fromCode(int code)
	{		
		return ArrayUtils.getOrDefault(selectableValues(), code, bhcUndefined);
	}
	
	public static final ProtectionAmount fromIndex(int index)
	{
		return Sortable.SortableUtils.getElement(values(), index);
	}
	
	public final void writeTo(XmlWriter dest, String attribute) throws IOException
	{
		if (this == ProtectionAmount.bhcUndefined)
			return;
		
		// Stores the ordinal, not the amount, so bhcAmount4 (32) is written as 4.
		dest.intAttribute(attribute, getSortKey());
	}

	@Override
	public final int getSortKey() {
		return ordinal();
	}
	
	public final PickerColumn toSelectOptions()
	{
		ProtectionAmount[] values = selectableValues();
		List<Integer> amounts = new ArrayList<>();
		// bhcAmount4 opens the picker at offset 3; bhcUndefined is absent, so it opens at 0 on 15.
		int index = ArrayUtils.indexOfObject(values, this);
		if (index < 0)
			index = 0;

		for (ProtectionAmount value : values) {
			amounts.add(value.amount);
		}
		
		PickerColumn col = new PickerColumn();
		col.addSegment(IntegerListFormatter.create(amounts));
		col.setOffset(index);
		return col;
	}
	
	@Override
	public final String toString()
	{
		// The unset value renders as an empty string instead of 0.
		if (this == bhcUndefined)
			return "";
		
		return StringUtils.formatFloat(amount, 1, false);
	}
}
