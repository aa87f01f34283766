/*
 * Models pipe materials, each with a label resource id, plus ipmUndefined for no selection. The
 * selected material is written to XML as its ordinal, and the picker column lists the six real
 * materials in declaration order.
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

public enum PipeMaterial implements Sortable {
	ipmUndefined(0),
	ipmStainlessSteel(StringIds.pipeStainlessSteel),
	ipmPlastic(StringIds.pipePlastic),
	ipmCopper(StringIds.pipeCopper),
	ipmMixedInstallation(StringIds.pipeMixedInstallation),
	ipmGalvanizedSteel(StringIds.pipeGalvanizedSteel),
	ipmOthers(StringIds.pipeOthers);
	
	/**
	 * Resource id of the material's label; ipmUndefined uses 0.
	 */
	private final int code;
	
	private PipeMaterial(int code)
	{
		this.code = code;
	}

	private static final PipeMaterial[] selectableValues()
	{
		// Declaration order without ipmUndefined, so each position here is the ordinal minus one.
		// For example, ipmCopper is at 2 and has ordinal 3.
		return EnumUtil.arrayOf(ipmStainlessSteel, ipmPlastic, ipmCopper, ipmMixedInstallation, ipmGalvanizedSteel, ipmOthers);
	}
	
	public final static PipeMaterial fromCode(int code)
	{		
		return ArrayUtils.getOrDefault(selectableValues(), code, ipmUndefined);
	}
	
	public final static PipeMaterial fromIndex(int index)
	{
		// Because values() starts with ipmUndefined, index 3 here refers to ipmCopper.
		return Sortable.SortableUtils.getElement(values(), index);
	}
	
	public final void writeTo(XmlWriter dest, String attribute) throws IOException
	{
		// ipmUndefined produces no attribute at all.
		if (this == PipeMaterial.ipmUndefined)
			return;
		
		// The ordinal is what gets stored, for example 6 for ipmOthers.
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
		PipeMaterial[] values = selectableValues();
		List<Integer> codes = new ArrayList<>();
		// A material missing from the selectable list, which can only be ipmUndefined, falls back
		// to offset 0 (stainless steel).
		int index = ArrayUtils.indexOfObject(values, this);
		if (index < 0)
			index = 0;

		for (PipeMaterial value : values) {
			codes.add(value.code);
		}
		
		PickerColumn col = new PickerColumn();
		col.addSegment(CompositeFormatter.createFromList(codes));
		col.setOffset(index);
		return col;
	}
}
