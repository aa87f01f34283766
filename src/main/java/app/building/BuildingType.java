/*
 * Maps building kinds to string resource ids for labels and picker options, and converts them to
 * and from integer codes. The ordinal is the code that writeValue writes and fromIndex reads back,
 * so the order of the constants is part of the stored format. fromId instead indexes the
 * selectable list, which leaves out oUndefined.
 */
package app.building;

import android.content.Context;

import app.callbacks.Sortable;
import app.formatter.CompositeFormatter;
import app.picker.PickerColumn;
import app.util.XmlWriter;
import app.util2.ArrayUtils;
import app.util2.EnumUtil;
import app.util2.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import resources2.StringIds;

public enum BuildingType implements Sortable
{
  /**
   * Holds 0 rather than a string id; writeValue writes nothing for it and createOptionList does
   * not offer it.
   */
  oUndefined(0),

  oFamilyHouse(StringIds.BT_FAMILY_HOUSE),
  oApartmentHouse(StringIds.BT_APARTMENT_HOUSE),
  oHospital(StringIds.BT_HOSPITAL),
  oSportHouse(StringIds.BT_SPORT_HOUSE),
  oHotel(StringIds.BT_HOTEL);

  private final int value;

  BuildingType(int i)
  {
    value = i;
  }

  private static final BuildingType[] listSelectableTypes()
  {
    return EnumUtil.arrayOf(
        oFamilyHouse, oApartmentHouse, oHospital, oSportHouse, oHotel);
  }

  public static final BuildingType fromId(int i)
  {
    // Indexes the selectable list, so 0 yields oFamilyHouse, whose ordinal and written code are 1.
    return ArrayUtils.getOrDefault(listSelectableTypes(), i, oUndefined);
  }

  public static final BuildingType fromIndex(int index)
  {
    return Sortable.SortableUtils.getElement(values(), index);
  }

  public final void writeValue(XmlWriter dest, String tagName)
                                                      throws IOException
  {
    if (this != oUndefined)
      dest.intAttribute(tagName, getSortKey());
  }

  public final String getLabel(Context context)
  {
    return StringUtils.getResourceStringOrEmpty(context, value);
  }

  @Override
  public final int getSortKey()
  {
    return ordinal();
  }

  public final PickerColumn createOptionList()
  {
    BuildingType[] valueList = listSelectableTypes();

    int index = ArrayUtils.indexOfObject(valueList, this);
    // oUndefined is not in the selectable list, so the picker starts on the first entry.
    if (index < 0)
      index = 0;

    List<Integer> resIdList = new ArrayList<>();

    for (BuildingType btype : valueList)
      resIdList.add(btype.value);

    PickerColumn result = new PickerColumn();
    result.addSegment(CompositeFormatter.createFromList(resIdList));
    result.setOffset(index);

    return result;
  }
}
