/*
 * Aggregates one service order: customer and object addresses, a company text record, extraction
 * points, object details and house connection details, plus a note and a list of photo URIs. The
 * type parameters let a subclass choose the concrete part classes, and a factory builds each part
 * from the same Parcel. Parceling writes the note, the photos and then the six parts in a fixed
 * order, and the constructor reads them back in that order by calling the factories one after
 * another. In XML, the note is an attribute, each part is a child element parsed into its existing
 * instance, and the photos form an optional ph element.
 */
package app.model2;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.model.parcel.ParcelRecord;
import app.model.parcel.TextBase;
import app.callbacks.ParcelWritable;
import app.util.XmlPullReader;
import app.util.XmlWriter;
import app.util2.ListUtils;
import app.util3.Converter.Mapper;

import java.io.IOException;
import java.util.ArrayList;

import static app.util.ParcelUtils.readParcelableArrayListOrEmpty;
import static app.util.ParcelUtils.readStringValue;
import static app.util.ParcelUtils.writeNullableParcelableCollection;
import static app.util.ParcelUtils.writeString;

public abstract class ServiceOrder<
        PCustomer extends PostalAddress,
        PObject extends RegionInfo,
        PCompany extends TextBase,
        ExtractionPoints extends Dimensions,
        ObjectDetails extends FacilityDetails,
        HouseConnectionDetails extends ConnectionSettings>

        implements XmlWriter.WriteAction, XmlPullReader.TagListener, Parcelable {

    /**
     * The parts are final, so XML parsing fills these instances in place instead of replacing
     * them.
     */
    protected final PCustomer customer;
    protected final PObject object;
    protected final PCompany company;

    protected final ExtractionPoints extractionPoints;
    protected final ObjectDetails objectDetails;
    protected final HouseConnectionDetails houseConnectionDetails;

    protected ArrayList<Uri> photos;
    protected String note;

    protected ServiceOrder(Parcel source,
                           Mapper<Parcel, PCustomer> customerFactory,
                           Mapper<Parcel, PObject> objectFactory,
                           Mapper<Parcel, PCompany> companyFactory,
                           Mapper<Parcel, ExtractionPoints> extractionFactory,
                           Mapper<Parcel, ObjectDetails> objectDetailsFactory,
                           Mapper<Parcel, HouseConnectionDetails> houseConnectionDetailsFactory) {

        // The note and photos are read first because writeToParcel writes them before the parts. A
        // null source leaves an empty note and an empty list.
        if (source == null) {
            note = "";
            photos = new ArrayList<>();
        } else {
            note = readStringValue(source);
            photos = readParcelableArrayListOrEmpty(source);
        }

        // Each factory receives the same source and reads its part's data in turn, so this call
        // order must match the writeMany argument order. With a null source, every factory is
        // passed null.
        customer = customerFactory.map(source);
        object = objectFactory.map(source);
        company = companyFactory.map(source);
        extractionPoints = extractionFactory.map(source);
        objectDetails = objectDetailsFactory.map(source);
        houseConnectionDetails = houseConnectionDetailsFactory.map(source);
    }

    @Override
    public final void writeTo(XmlWriter writer) throws IOException {
        // The key e appears twice, once as the note attribute and once as the extraction points
        // element. handleNode tells them apart by checking for an attribute before checking for a
        // node start.
        writer.stringAttributeIf("e", note, false)
                .writeElement("cu", customer)
                .writeElement("o", object)
                .writeElement("co", company)
                .writeElement("e", extractionPoints)
                .writeElement("od", objectDetails)
                .writeElement("hcd", houseConnectionDetails);

        // The ph element is skipped when there are no photos, so a reloaded order keeps the list
        // the constructor created.
        if (!ListUtils.isNullOrEmpty(photos))
            writer.writeElementWith("ph", ParcelRecord.uriWriter(), photos);
    }

    @Override
    public final boolean handleNode(XmlPullReader reader, final int tag) {
        // Attributes are checked first, and only e is taken, as the note.
        if (reader.isAtAttribute(tag)) {
            if (reader.attributeNameIs("e")) {
                note = reader.getAttribute().toString();
                return true;
            }
            return false;
        }

        // Each child element is passed to the matching part as the listener through parseChildren,
        // and ph entries are read with the URI reader into the photos list.
        if (!reader.isAtNodeStart(tag))
            return false;

        if (reader.nodeNameIs("cu"))
            reader.parseChildren(customer);
        else if (reader.nodeNameIs("o"))
            reader.parseChildren(object);
        else if (reader.nodeNameIs("co"))
            reader.parseChildren(company);
        else if (reader.nodeNameIs("e"))
            reader.parseChildren(extractionPoints);
        else if (reader.nodeNameIs("od"))
            reader.parseChildren(objectDetails);
        else if (reader.nodeNameIs("hcd"))
            reader.parseChildren(houseConnectionDetails);
        else if (reader.nodeNameIs("ph"))
            reader.parseChildrenWith(photos, ParcelRecord.uriReader());
        else
            return false;

        return true;
    }

    /***************************************************************
     * Android Parcelable methods implemented below this comment...
     **************************************************************/

    @Override
    public final int describeContents() {
        // Zero means no special contents, such as file descriptors, are flagged.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel target, int flags) {
        // This order defines the Parcel layout the constructor expects: note, photos, then the six
        // parts in declaration order.
        writeString(target, note);
        writeNullableParcelableCollection(target, photos);
        ParcelWritable.ParcelWriters.writeMany(target, customer, object, company, extractionPoints, objectDetails, houseConnectionDetails);
    }
}
