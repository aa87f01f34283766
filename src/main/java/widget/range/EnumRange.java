/*
 * A range whose positions map to enum constants, held either as a list or an array, with the text
 * left to the subclass's formatEnum. The enum's class name is parcelled ahead of the constants so
 * readFromParcel can rebuild them by name, always into the list form.
 */
package widget.range;

import android.content.Context;
import android.os.Parcel;

import app.util.ContextUtils;
import app.util.ParcelUtils;
import app.util2.ArrayUtils;
import app.util2.ListUtils;

import java.util.List;

public abstract class EnumRange extends RangeBase {

    /**
     * Each setter sets one holder and clears the other; enumAt reads the list when it is present.
     */
    private List<Enum<?>> values = null;
    private Enum<?>[] valueArray = null;
    private String enumName = null;

    @Override
    public final void readFromParcel(Parcel src) {
        super.readFromParcel(src);

        // Both holders are cleared first, so a null name leaves no constants from earlier state.
        this.valueArray = null;
        this.values = null;

        this.enumName = ParcelUtils.readString(src);
        if (enumName != null) {

            values = ParcelUtils.readEnumListByName(src, enumName);
        }
    }

    protected abstract String formatEnum(Context cx, Enum<?> value);

    protected final <E extends Enum<E>> void setValues(Class<E> clazz, List<E> values) {

        this.enumName = ContextUtils.getClassName(clazz);

        this.values = ListUtils.castList(values);
        this.valueArray = null;

        // The count follows the list size, so the range spans exactly the given constants.
        setCount(ListUtils.sizeOf(values));
    }

    private Enum<?> enumAt(int index) {

        return values != null
                ? ListUtils.getOrNull(values, index)
                : ArrayUtils.getOrNull(valueArray, index);
    }

    @Override
    protected final String formatValue(Context cx, int index) {
        Enum<?> value = enumAt(index);
        // Indexes outside the constants give null instead of reaching formatEnum.
        return value == null ? null : formatEnum(cx, value);
    }


    @Override
    public final void writeToParcel(Parcel dest, int i) {
        super.writeToParcel(dest, i);

        // Constants are written only after a non-null name, matching the read side.
        ParcelUtils.writeStringOrNull(dest, enumName);
        if (enumName != null) {

            if (values != null)
                ParcelUtils.writeEnumList(dest, values);
            else
                ParcelUtils.writeEnumArray(dest, valueArray);
        }
    }

    protected final <E extends Enum<E>> void setValueArray(Class<E> clazz, E[] values) {
        this.enumName = ContextUtils.getClassName(clazz);

        this.values = null;
        this.valueArray = values;

        setCount(ArrayUtils.objectLength(values));
    }

}
