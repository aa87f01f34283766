/*
 * Holds the nine strings of one text block in TextBase fields, built from a Parcel through
 * CREATOR. Collage keeps three of these blocks and prints them as columns. Footer and header
 * joined by a space, followed by the title, make up the width row. The hint, followed by tag line
 * and suffix joined by a space, makes up the length row. Note, caption and subtitle each get a row
 * of their own. Every setter passes its argument through StringUtils.nullToEmpty before storing
 * it.
 */
package app.collage;

import android.os.Parcel;

import app.model.parcel.TextBase;

import app.util2.StringUtils;

import app.util3.Converter;

public final class TextBlock extends TextBase {
    
    private TextBlock(Parcel source) {
        super(source);
    }

    /**
     * This mapper is public, unlike the other mappers in this package, so code outside the package
     * can also build blocks from a Parcel.
     */
    public final static Converter.Mapper<Parcel, TextBlock> CREATOR = (source) -> {
        return new TextBlock(source);
    };

    public final String getTitle() {
        return country;
    }

    public final String getSubtitle() {
        return email;
    }

    public final String getCaption() {
        return fax;
    }

    public final String getFooter() {
        return firstName;
    }

    public final String getHeader() {
        return lastName;
    }

    public final String getNote() {
        return province;
    }

    public final String getTagLine() {
        return zipCode;
    }

    public final String getHint() {
        return street;
    }

    public final String getSuffix() { return telephone; }

    public final void setTitle(String value) {
        country = StringUtils.nullToEmpty(value);
    }

    public final void setSubtitle(String value) {
        email = StringUtils.nullToEmpty(value);
    }

    public final void setCaption(String value) {
        fax = StringUtils.nullToEmpty(value);
    }

    public final void setFooter(String value) {
        firstName = StringUtils.nullToEmpty(value);
    }

    public final void setHeader(String value) {
        lastName = StringUtils.nullToEmpty(value);
    }

    public final void setNote(String value) {
        province = StringUtils.nullToEmpty(value);
    }

    public final void setTagLine(String value) {
        zipCode = StringUtils.nullToEmpty(value);
    }

    public final void setHint(String value) {
        street = StringUtils.nullToEmpty(value);
    }

    public final void setSuffix(String value) {
        telephone = StringUtils.nullToEmpty(value);
    }
}
