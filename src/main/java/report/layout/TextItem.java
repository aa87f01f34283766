/*
 * Holds a text with its index as one report item, as created by ItemBuilder.addText.
 */
package report.layout;

public final class TextItem implements Item {

    private final int index;
    private final String text;

    TextItem(int index, String text) {
        this.index = index;
        this.text = text;
    }

    public final int getIndex() {
        return index;
    }

    public final String getText() {
        return text;
    }
}
