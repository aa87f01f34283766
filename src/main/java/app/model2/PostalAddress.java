/*
 * Holds the six text fields of a postal address and copies them between a Parcel and XML
 * attributes. The Parcel constructor reads the six strings in the order writeParcel writes them.
 * writeTo and handleNode pair each field with a one- or two-letter attribute key.
 */
package app.model2;

import android.os.Parcel;

import app.util.XmlPullReader;
import app.util.XmlWriter;
import app.callbacks.ParcelWritable;

import java.io.IOException;

import static app.util.ParcelUtils.readStringValue;
import static app.util.ParcelUtils.writeString;

public abstract class PostalAddress implements ParcelWritable, XmlWriter.WriteAction, XmlPullReader.TagListener {

    protected String name;
    protected String subName;
    protected String street;
    protected String zip;
    protected String town;
    protected String postalPlace;

    /**
     * A null source sets all six strings to the empty string rather than leaving them null.
     */
    protected PostalAddress(Parcel source) {
        if (source == null) {
            name = subName = street = zip = town = postalPlace = "";
        } else {
            name = readStringValue(source);
            subName = readStringValue(source);
            street = readStringValue(source);
            zip = readStringValue(source);
            town = readStringValue(source);
            postalPlace = readStringValue(source);
        }
    }

    @Override
    public final void writeTo(XmlWriter writer) throws IOException {
        // Keys: n is name, sn subName, s street, z zip, t town and p postalPlace. handleNode must
        // use the same pairs.
        writer.stringAttributeIf("n", name, false)
                .stringAttributeIf("sn", subName, false)
                .stringAttributeIf("s", street, false)
                .stringAttributeIf("z", zip, false)
                .stringAttributeIf("t", town, false)
                .stringAttributeIf("p", postalPlace, false);
    }

    @Override
    public final boolean handleNode(XmlPullReader reader, final int tag) {
        // Only attributes are consumed. Each known key stores the attribute text through toString,
        // and any other name returns false.
        if (!reader.isAtAttribute(tag))
            return false;

        if (reader.attributeNameIs("n"))
            name = reader.getAttribute().toString();
        else if (reader.attributeNameIs("sn"))
            subName = reader.getAttribute().toString();
        else if (reader.attributeNameIs("s"))
            street = reader.getAttribute().toString();
        else if (reader.attributeNameIs("z"))
            zip = reader.getAttribute().toString();
        else if (reader.attributeNameIs("t"))
            town = reader.getAttribute().toString();
        else if (reader.attributeNameIs("p"))
            postalPlace = reader.getAttribute().toString();
        else
            return false;

        return true;
    }

    /**
     * Mirrors the constructor by position: name, subName, street, zip, town, postalPlace.
     */
    @Override
    public final void writeParcel(Parcel dest) {
        writeString(dest, name);
        writeString(dest, subName);
        writeString(dest, street);
        writeString(dest, zip);
        writeString(dest, town);
        writeString(dest, postalPlace);
    }
}
