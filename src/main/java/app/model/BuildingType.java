/*
 * Models a fixed list of building types, each tied to a string resource id for its label, with
 * buUndefined as the "nothing chosen" state. writeTo persists the choice as an integer XML
 * attribute, and toSelectOptions builds a one-column picker listing every type except buUndefined.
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

public enum BuildingType implements Sortable {
	buUndefined(0), 
	buDetachedHouse(StringIds.buildingDetachedHouse), 
	buDuplex(StringIds.buildingDuplex), 
	buApartmentHouse(StringIds.buildingApartmentHouse), 
	buHotel(StringIds.buildingHotel), 
	buTrade(StringIds.buildingTrade), 
	buAdministrationBuilding(StringIds.buildingAdministration), 
	buKindergarden(StringIds.buildingKindergarden),
	buSchool(StringIds.buildingSchool), 
	buGym(StringIds.buildingGym), 
	buSwimmingBaths(StringIds.buildingSwimmingBaths), 
	buHospital(StringIds.buildingHospital ), 
	buOther(StringIds.buildingOther);
	
	/**
	 * String resource id that getLabel resolves through StringUtils.getResourceStringOrEmpty;
	 * buUndefined carries 0.
	 */
	private final int code;
	
	private BuildingType(int code)
	{
		this.code = code;
	}

	/**
	 * Holds every constant except buUndefined, in declaration order, so position 0 here is
	 * buDetachedHouse, whose ordinal is 1.
	 */
	private static final BuildingType[] selectableValues()
	{
		return EnumUtil.arrayOf(buDetachedHouse, buDuplex, buApartmentHouse, buHotel, buTrade, buAdministrationBuilding, buKindergarden, buSchool, buGym, buSwimmingBaths, buHospital, buOther);
	}
	
	public final static BuildingType fromCode(int code)
	{		
		return ArrayUtils.getOrDefault(selectableValues(), code, buUndefined);
	}
	
	public final static BuildingType fromIndex(int index)
	{
		// values() still holds buUndefined at position 0, so this index counts it, the same
		// numbering getSortKey returns.
		return Sortable.SortableUtils.getElement(values(), index);
	}
	
	public final void writeTo(XmlWriter dest, String attribute) throws IOException
	{
		// An unset type is stored by leaving the attribute out.
		if (this == BuildingType.buUndefined)
			return;
		
		// Writes the ordinal, so buHotel writes 4.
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
		BuildingType[] values = selectableValues();
		List<Integer> codes = new ArrayList<>();
		// buUndefined is not in the selectable array, so the negative result is clamped to 0 and
		// the picker opens on buDetachedHouse. buHotel opens at offset 3.
		int index = ArrayUtils.indexOfObject(values, this);
		if (index < 0)
			index = 0;

		for (BuildingType value : values) {
			codes.add(value.code);
		}
		
		PickerColumn col = new PickerColumn();
		col.addSegment(CompositeFormatter.createFromList(codes));
		col.setOffset(index);
		return col;
	}
}
