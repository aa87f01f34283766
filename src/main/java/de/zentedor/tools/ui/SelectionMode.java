/*
 * Selection mode with single and multiple choice, convertible from its ordinal; any int without a
 * matching ordinal falls back to single selection.
 */
package de.zentedor.tools.ui;

public enum SelectionMode {
    stSingle,
    stMulti;

    private final int getOrdinal() {
        return ordinal();
    }

    public static final SelectionMode fromValue(final int value) {
        boolean found = false;

        SelectionMode[] values = SelectionMode.values();
        int i = 0;
        // Linear search by ordinal; for example 1 gives stMulti, while 5 or -1 end the loop
        // unmatched and return stSingle.
        while(!found && i < values.length) {
            if(value == values[i].getOrdinal()) {
                found = true;
            }
            else {
                i ++;
            }
        }

        return found? values[i] : stSingle;
    }
}
