/*
 * Holds a tag string, a list of URIs and nine typed sub-records (three Person, then Tappings,
 * Details, IDetails, PDetails, InDetails, SDetails) and moves them between a Parcel and XML. The
 * constructor reads the parcel in the order writeToParcel writes it, and handleNode and writeTo
 * map each sub-record to one child element name. The URI list is written as a "ph" element of "it"
 * children carrying the value in attribute "v".
 */
package app.model.parcel;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelWritable;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlReaderBase;
import app.util.XmlWriter;
import app.util2.ListUtils;
import app.util2.StringUtils;
import app.util3.Converter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ParcelRecord<Person extends TextBase, Tappings extends ParcelCounts, Details extends StyleBase,
                IDetails extends BoxBase, PDetails extends BrushBase, InDetails extends ImageBase, SDetails extends LayoutBase>
                implements XmlWriter.WriteAction, XmlPullReader.TagListener, Parcelable {
	protected String tag;
	protected ArrayList<Uri> uris;
	protected final Person primary, secondary, tertiary;
	protected final Tappings taps;
	protected final Details details;
	protected final IDetails infoDetails;
	protected final PDetails personDetails;
	protected final InDetails innerDetails;
	protected final SDetails shortDetails;
	
	protected ParcelRecord(Parcel source, Converter.Mapper<Parcel, Person> personFactory, Converter.Mapper<Parcel, Tappings> taps,
			Converter.Mapper<Parcel, Details> detailsFactory, Converter.Mapper<Parcel, IDetails> infoFactory, Converter.Mapper<Parcel, PDetails> pDetailsFactory,
			Converter.Mapper<Parcel, InDetails> inFactory, Converter.Mapper<Parcel, SDetails> sFactory) {
		// With a null parcel the tag and URI list are empty, and each factory is still called with
		// null.
		if (source == null) { tag = ""; uris = new ArrayList<>(); } else {
			tag = ParcelUtils.readStringValue(source); uris = ParcelUtils.readParcelableArrayListOrEmpty(source);
		}
		// The three person factories are called in field order, since each call reads the next
		// record from the parcel.
		primary = personFactory.map(source); secondary = personFactory.map(source);
		tertiary = personFactory.map(source);
		this.taps = taps.map(source);
		this.details = detailsFactory.map(source); this.infoDetails = infoFactory.map(source);
		this.personDetails = pDetailsFactory.map(source);
		this.innerDetails = inFactory.map(source); this.shortDetails = sFactory.map(source);
	}

	private static boolean readUri(XmlPullReader in, int token, List<Uri> target) {
		// At an element start only "it" children are accepted; URIs that fail to parse are not
		// added.
		if (in.isAtNodeStart(token)) return in.nodeNameIs("it");
		if (in.isAtAttribute(token + 1) && in.attributeNameIs("v") && in.nodeNameIs("it")) {
			final Uri take = StringUtils.parseUri(in.getAttribute().toString());
			if (take != null) {
				target.add(take); return true;
			}
		}
		return false;
	}
	
	private static void writeUris(XmlWriter out, List<Uri> values) throws IOException {
		for (Uri take : values) {
			final String text = take == null ? null : take.toString();
			// Null URIs and empty strings are skipped rather than written as empty elements.
			if (StringUtils.isNotEmpty(text)) {
				out.startElement("it").stringAttribute("v", text).endElement();
			}
		}
	}
	
	public static final XmlPullReader.ElementListener<List<Uri>> uriReader() {
		return ParcelRecord::readUri;
	}
	
	public static final XmlWriter.ValueWriteAction<List<Uri>> uriWriter() {
		return ParcelRecord::writeUris;
	}
	
	@Override
	public final boolean handleNode(XmlPullReader in, int token) {
		// The only attribute handled is "e", the tag; others return false.
		if (in.isAtAttribute(token)) {
			if (in.attributeNameIs("e")) tag = in.getAttribute().toString();
			else return false; return true;
		}
		if (in.isAtNodeStart(token)) {
			XmlReaderBase.NodeListener take;
			if (in.nodeNameIs("c")) take = primary;
			else if (in.nodeNameIs("o")) take = secondary;
			else if (in.nodeNameIs("i")) take = tertiary;
			else if (in.nodeNameIs("t")) take = taps;
			else if (in.nodeNameIs("bd")) take = details;
			else if (in.nodeNameIs("id")) take = infoDetails;
			else if (in.nodeNameIs("pd")) take = personDetails;
			else if (in.nodeNameIs("ind")) take = innerDetails;
			else if (in.nodeNameIs("sd")) take = shortDetails;
			else if (in.nodeNameIs("ph")) { in.parseChildrenWith(uris, uriReader()); return true; }
			else return false;
			// The chosen sub-record parses the child element's attributes and nodes itself; "ph"
			// children go straight into the existing uris list above.
			in.parseChildren(take);
			return true;
		}
		return false;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeTo(XmlWriter out) throws IOException {
		out.stringAttributeIf("e", tag, false).writeElement("c", primary).writeElement("o", secondary)
			.writeElement("i", tertiary).writeElement("t", taps).writeElement("bd", details)
			.writeElement("id", infoDetails).writeElement("pd", personDetails).writeElement("ind", innerDetails)
			.writeElement("sd", shortDetails);
		// The "ph" element is omitted when there are no URIs.
		if (!ListUtils.isNullOrEmpty(uris)) {
			out.writeElementWith("ph", uriWriter(), uris);
		}
	}

	@Override
	public final void writeToParcel(Parcel target, int flags) {
		// Order must match the constructor: tag, uris, then the nine sub-records.
		ParcelUtils.writeString(target, tag); ParcelUtils.writeNullableParcelableCollection(target, uris);
		ParcelWritable.ParcelWriters.writeMany(target, primary, secondary, tertiary, taps, details, infoDetails,
			personDetails, innerDetails, shortDetails);
	}
}
