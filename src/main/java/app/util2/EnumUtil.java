/*
 * Static helpers for enum sets, arrays and ordinals. They cover membership tests, building
 * EnumSets from varargs or arrays, loading an enum's constants by class name, and mapping an
 * ordinal or sort key back to a constant. Lookups scan arrays linearly. The OrFirst and fromCode
 * variants fall back to the first element when nothing matches, so their arrays must hold at least
 * one element. resolveLike chains ordinalOf and fromOrdinalOrFirst to move a constant to the same
 * ordinal in another array.
 */
package app.util2;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import app.callbacks.Sortable;
import app.util.Assertions;
import app.util.ContextUtils;

public final class EnumUtil {
    // =============================================================================================

    public static final <E extends Enum<E>> boolean containsInSet(final E item, final EnumSet<E> set) {
        // A null set contains nothing.
        if (set != null) {
            return set.contains(item);
        }
        return false;
    }

    public static final <E extends Enum<E>> boolean containsInArray(final E item, final E[] array) {
        boolean blnIsContained = false;

        if (array != null) {
            int idx = -1;
            while (!blnIsContained && ++idx < array.length) {
                // Identity comparison is enough because each enum constant is a single instance. A
                // null item matches a null element.
                if (array[idx] == item) { // same reference
                    blnIsContained = true;
                }
            }
        }
        return blnIsContained;
    }

    public static final <E extends Enum<E>> EnumSet<E> emptySetOf(final Class<E> clazz) {
        return EnumSet.noneOf(clazz);
    }

    /**
     * Returns the enum class for the name, or null when loading fails or the class is not an enum.
     * The cast is unchecked, so the caller's E is not verified.
     */
    private static final <E extends Enum<E>> Class<E> enumClassForName(String class_name) {
        Class<?> clazz = null;

        try {
            clazz = ContextUtils.loadClass(class_name);
        }
        catch (ClassNotFoundException ex) {
            Assertions.expectFlag(EnumUtil.class, ex, true);
        }

        if (clazz != null) {
            if (clazz.isEnum()) {
                return (Class<E>)clazz;
            }
        }

        return null;
    }

    public static final <E extends Enum<E>> E[] constantsOf(final Class<E> clazz) {
        final E[] arr = clazz.getEnumConstants(); // is null if clazz is not an enum

        return (arr == null) ? null : arr;
    }

    public static final <E extends Enum<E>> E[] constantsOfDeclaringClass(final E item) {
        return constantsOf(item.getDeclaringClass());
    }

    /**
     * Returns null when the name does not load or does not name an enum.
     */
    public static final <E extends Enum<E>> E[] constantsByName(String class_name) {
        final Class<E> clazz = enumClassForName(class_name);

        return (clazz == null) ? null : constantsOf(clazz);
    }

    public static final <E extends Enum<E>> E[] arrayOf(final E... items) {
        return items;
    }

    public static final <E extends Enum<E>> E fromOrdinalOrFirst(final E[] array, final int ordinal) {
        if (array != null) {
            boolean blnFoundOrdinal = false;

            int idx = -1;
            // Stops on the first constant whose ordinal matches, leaving idx on it. If none
            // matches, the first element is returned.
            while (!blnFoundOrdinal && ++idx < array.length) {
                if (ordinal == array[idx].ordinal()) {
                    // ordinal found
                    blnFoundOrdinal = true;
                }
            }

            if (blnFoundOrdinal) {
                return array[idx]; // return associated E
            }
            else {
                return array[0];
            }
        }

        return null;
    }

    public static final <E extends Sortable> E fromCode(final E[] array,
                                                        final int code) {
        if (array != null) {
            boolean blnFoundOrdinal = false;

            int idx = -1;
            while (!blnFoundOrdinal && ++idx < array.length) {
                // Same search as fromOrdinalOrFirst but on getSortKey, so codes need not follow
                // declaration order.
                if (code == array[idx].getSortKey()) {
                    // code found
                    blnFoundOrdinal = true;
                }
            }

            if (blnFoundOrdinal) {
                return array[idx]; // return associated E
            }
            else {
                return array[0];
            }
        }

        return null;
    }

    /**
     * Unlike fromOrdinalOrFirst, returns null when nothing matches.
     */
    public static final <E extends Enum<E>> E findByOrdinal(final E[] array, final int ordinal) {
        if (array != null) {
            for (E item : array) {
                if (ordinal == item.ordinal()) {
                    // ordinal found:
                    return item;
                }
            }
        }
        return null;
    }

    public static final <E extends Enum<E>> int ordinalOf(final E item) {
        return ordinalOrDefault(item, null);
    }

    public static final <E extends Enum<E>> int ordinalOrDefault(final E item, final E default_item) {
        if (item != null) {
            return item.ordinal();
        }
        else if (default_item != null) {
            return default_item.ordinal();
        }
        // A null item with a null default gives 0, the first ordinal.
        return 0;
    }

    public static final <E extends Enum<E>> EnumSet<E> setOf(final Class<E> clazz, final E... items) {
        // The first element seeds EnumSet.of, which fixes the set's enum type without needing the
        // class, so it must be non-null. A null first element is treated like no items.
        if (items != null && items.length > 0 && items[0] != null) {
            final EnumSet<E> set = EnumSet.of(items[0]);

            for (int idx = 1; idx < items.length; ++idx) {
                set.add(items[idx]);
            }

            return set;
        }

        // empty set (needs a real and not null Class reference):
        return (clazz != null) ? emptySetOf(clazz) : null;
    }

    @SuppressWarnings("unchecked")
    public static final <E extends Enum<E>> EnumSet<E> setOfValues(final E... values) {
        // With no class given, empty or null input yields null rather than an empty set.
        return setOf(null, values);
    }

    public static final <E extends Enum<E>> EnumSet<E> setFromArray(final Class<E> clazz, final E[] items) {
        final EnumSet<E> set = EnumSet.noneOf(clazz);

        // Unlike setOf, the class lets an empty array produce an empty set.
        Collections.addAll(set, items);

        return set;
    }

    @SafeVarargs
    public static final <E extends Enum<E>> EnumSet<E> setOfFirstAnd(final E firstItem, final E... otherItems) {
        // copy from otherItems:
        final EnumSet<E> set = EnumSet.of(firstItem);

        if (otherItems != null) {
            set.addAll(Arrays.asList(otherItems));
        }

        return set;
    }

    public static final <E extends Enum<E>> E resolveLike(final E[] items, final E enumItem) {
        // Example: an item with ordinal 2 resolves to the element of items with ordinal 2. A null
        // item maps to ordinal 0, and no match gives items[0].
        return fromOrdinalOrFirst(items, ordinalOf(enumItem));
    }
}
