package app.util3;

import androidx.annotation.NonNull;

import app.util2.EnumUtil;

/** Перечисление форматов отображения даты
 */

public enum DateFormat2 {
    /**
     * dfUnknown shares level 3 with dfShort, so level alone cannot tell them apart; a lower level
     * means a fuller format.
     */
    dfUnknown(3),
    dfShort(3),
    dfMedium(2),
    dfLong(1),
    dfFull(0);

    DateFormat2(int level) {
        this.level = level;
    }
    /** Возвращает числовой уровень, связанный с форматом */
    public final int getLevel() {
        return level;
    }
    /** Находит соответствующий элемент перечисления для переданного значения */
    @NonNull
    public static DateFormat2 find(@NonNull DateFormat2 value) {
        // Lookup is delegated to EnumUtil.resolveLike over all values.
        return EnumUtil.resolveLike(values(), value);
    }

    private final int level;
}
