/*
 * Holds eight int counters and moves them between a Parcel and XML attributes. The order in
 * writeParcel matches the constructor's read order, so the two must change together; XML uses the
 * short attribute names s, b, w, d, wm, c, u and o.
 */
package app.model.parcel;

import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlWriter;

import java.io.IOException;

public abstract class ParcelCounts implements ParcelWritable, XmlWriter.WriteAction, XmlPullReader.TagListener {
	protected int first, second, third, fourth;
	protected int fifth, sixth, seventh, eighth;

	protected ParcelCounts(Parcel source) {
		// A null parcel gives all eight counters zero.
		if (source == null) {
			first = second = third = fourth = 0; fifth = sixth = seventh = eighth = 0;
		} else {
			first = ParcelUtils.readInt(source); second = ParcelUtils.readInt(source);
			third = ParcelUtils.readInt(source); fourth = ParcelUtils.readInt(source);
			fifth = ParcelUtils.readInt(source); sixth = ParcelUtils.readInt(source);
			seventh = ParcelUtils.readInt(source); eighth = ParcelUtils.readInt(source);
		}
	}
	
	@Override
	public final void writeTo(XmlWriter out) throws IOException {
		out.intAttributeIf("s", first, false).intAttributeIf("b", second, false).intAttributeIf("w", third, false)
			.intAttributeIf("d", fourth, false).intAttributeIf("wm", fifth, false).intAttributeIf("c", sixth, false)
			.intAttributeIf("u", seventh, false).intAttributeIf("o", eighth, false);
	}

	@Override
	public final boolean handleNode(XmlPullReader in, int token) {
		// Returns false for non-attribute tokens and unknown names so the caller can handle them;
		// a matched attribute overwrites only its own counter.
		if (!in.isAtAttribute(token)) return false;
		if (in.attributeNameIs("s")) first = in.getAttribute().getInt();
		else if (in.attributeNameIs("b")) second = in.getAttribute().getInt();
		else if (in.attributeNameIs("w")) third = in.getAttribute().getInt();
		else if (in.attributeNameIs("d")) fourth = in.getAttribute().getInt();
		else if (in.attributeNameIs("wm")) fifth = in.getAttribute().getInt();
		else if (in.attributeNameIs("c")) sixth = in.getAttribute().getInt();
		else if (in.attributeNameIs("u")) seventh = in.getAttribute().getInt();
		else if (in.attributeNameIs("o")) eighth = in.getAttribute().getInt();
		else return false;
		return true;
	}

	@Override
	public final void writeParcel(Parcel target) {
		ParcelUtils.writeInt(target, first); ParcelUtils.writeInt(target, second);
		ParcelUtils.writeInt(target, third); ParcelUtils.writeInt(target, fourth);
		ParcelUtils.writeInt(target, fifth); ParcelUtils.writeInt(target, sixth);
		ParcelUtils.writeInt(target, seventh); ParcelUtils.writeInt(target, eighth);
	}
}
