/*
 * Holds an immutable, parcelable summary of a catalog entry. The constructor derives the fallback
 * title, the expandable flag and the icon from the flagged flag and the children flag. The getters
 * turn the texts into strings for a context; getSubtitle and getDetail return an empty string when
 * the text is missing. formatLabel puts the label into a format string resource. The parcel
 * constructor must read fields in the same order that writeToParcel writes them.
 */
package app.catalog;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.text.CompositeText;
import app.util.AppContext;
import app.util.ParcelUtils;
import app.util2.StringUtils;

import resources2.StringIds;

/**
 * Holds the summary texts, icon and label of an item.
 */
public final class ItemSummary implements Parcelable {
    /**
     * Required by Parcelable to rebuild instances from a parcel.
     */
    public final static Creator<ItemSummary> CREATOR = new Parcelable.Creator<ItemSummary>() {
        @Override
        public ItemSummary createFromParcel(Parcel source) {
            return new ItemSummary(source);
        }

        @Override
        public ItemSummary[] newArray(int size) {
            return new ItemSummary[size];
        }
    };

    /**
     * Set from itemOrZone. It chooses the default title, the icon and the label format.
     */
    private final boolean flagged;
    private final CompositeText titleText, subtitleText;
    private final CompositeText detailText;

    private final int iconRes;
    private final String label;
    private final boolean visible;
    private final boolean expandable;

    /**
     * Reads in the exact order writeToParcel writes: flagged, title, subtitle, detail, icon,
     * expandable, label, visible. Any change must be made on both sides.
     */
    private ItemSummary(Parcel source) {
        flagged = ParcelUtils.readBoolean(source);
        titleText = CompositeText.read(source);
        subtitleText = CompositeText.read(source);
        // Written with writeNullable rather than write, so this read must pair with that form.
        detailText = CompositeText.readNullable(source);
        iconRes = ParcelUtils.readInt(source);
        expandable = ParcelUtils.readBoolean(source);
        label = ParcelUtils.readString(source);
        visible = ParcelUtils.readBoolean(source);
    }

    public ItemSummary(final boolean itemOrZone, CompositeText titleText, CompositeText subtitleText, CompositeText detailText, boolean hasChildren, String label, boolean visible)
    {
        this.flagged = itemOrZone;
        // A null or empty title is replaced by a default resource, so getTitle always has a text
        // to format.
        if (titleText == null || titleText.isEmpty()) {
            titleText = new CompositeText()
                    .appendResId(itemOrZone ? StringIds.defaultFlaggedTitle : StringIds.defaultTitle);
        }
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;

        // A flagged entry is never expandable, even when it has children.
        this.expandable = hasChildren && !itemOrZone;

        // Flagged wins over expandable. For example, flagged with children gives the flagged icon,
        // not flagged with children gives the expandable icon, and neither gives the default icon.
        this.iconRes = itemOrZone
                ? StringIds.flaggedIcon
                : expandable
                    ? StringIds.expandableIcon
                    : StringIds.defaultIcon;
        this.label = label;
        this.visible = visible;
    }

    public String getTitle(Context c) {
        return titleText.getText(c);
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the label put into the format string resource in place of "%@", or "N/A"
     * if there is no label.
     */
    public String formatLabel(final AppContext context) {
        final String label;
        // The pattern matches the literal "%@". Example: label "Pump 2" with format "Zone %@"
        // gives "Zone Pump 2".
        label = this.label == null ? "N/A" : this.label;
        return StringUtils.replaceAllRegex(context.getString(flagged ? StringIds.flaggedLabelFormat : StringIds.labelFormat), "\\%@", label);
    }

    public String getSubtitle(Context c) {
        // subtitleText may be null, since it is stored without a default; a null subtitle yields
        // an empty string.
        return subtitleText == null ? "" : subtitleText.getText(c);
    }

    public String getDetail(Context c) {
        // A missing detail gives an empty string, as for the subtitle.
        return detailText == null ? "" : detailText.getText(c);
    }

    @Override
    public void writeToParcel(Parcel dest, /*ignored*/ int flags) {
        // This order is the one the parcel constructor reads back.
        ParcelUtils.writeBoolean(dest, flagged);
        CompositeText.write(dest, titleText);
        CompositeText.write(dest, subtitleText);
        CompositeText.writeNullable(dest, detailText);

        ParcelUtils.writeInt(dest, iconRes);
        ParcelUtils.writeBoolean(dest, expandable);
        // The label may be null, so it is written in the form that allows null.
        ParcelUtils.writeStringOrNull(dest, label);
        ParcelUtils.writeBoolean(dest, visible);
    }
}
