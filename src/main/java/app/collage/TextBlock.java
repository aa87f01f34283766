package app.collage;

import android.os.Parcel;

import app.model.parcel.TextBase;

import app.util2.StringUtils;

import app.util3.Converter;

/**
 * Text record read from a Parcel; every setter turns null into an empty string, so values stored
 * through these setters are never null.
 */
public final class TextBlock extends TextBase {
    
    private TextBlock(Parcel source) {
        super(source);
    }

    /**
     * Public, unlike the other style mappers, and used by Collage for its three text blocks.
     */
    public final static Converter.Mapper<Parcel, TextBlock> CREATOR = (source) -> {
        return new TextBlock(source);
    };

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getCaption() {
        return caption;
    }

    public final String getFooter() {
        return footer;
    }

    public final String getHeader() {
        return header;
    }

    public final String getNote() {
        return note;
    }

    public final String getTagLine() {
        return tagLine;
    }

    public final String getHint() {
        return hint;
    }

    /**
     * Joined with the tag line in Collage's length cell.
     */
    public final String getSuffix() { return suffix; }

    /**
     * Null input becomes an empty string, so the joins and cells built in Collage get text rather
     * than null.
     */
    public final void setTitle(String value) {
        title = StringUtils.nullToEmpty(value);
    }

    public final void setSubtitle(String value) {
        subtitle = StringUtils.nullToEmpty(value);
    }

    public final void setCaption(String value) {
        caption = StringUtils.nullToEmpty(value);
    }

    public final void setFooter(String value) {
        footer = StringUtils.nullToEmpty(value);
    }

    public final void setHeader(String value) {
        header = StringUtils.nullToEmpty(value);
    }

    public final void setNote(String value) {
        note = StringUtils.nullToEmpty(value);
    }

    public final void setTagLine(String value) {
        tagLine = StringUtils.nullToEmpty(value);
    }

    public final void setHint(String value) {
        hint = StringUtils.nullToEmpty(value);
    }

    public final void setSuffix(String value) {
        suffix = StringUtils.nullToEmpty(value);
    }
}
