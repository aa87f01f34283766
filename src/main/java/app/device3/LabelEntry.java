/*
 * Reads text labels from XML nodes and keeps them in a parcelable list. LabelEntryList handles
 * each pdvi node by running XmlUtils.validated on a new LabelEntry, which picks up the text of a
 * pdclg child, and keeps only entries whose label is not empty.
 */
package app.device3;

import android.annotation.SuppressLint;
import android.os.Parcel;

import java.util.ArrayList;

import org.w3c.dom.Node;

import app.callbacks.ParcelWritable;
import app.util.ParcelUtils;
import app.util.XmlUtils;
import app.util2.StringUtils;

public final class LabelEntry implements XmlUtils.NodeChecker, ParcelWritable
{
	@SuppressLint("Range")
	private String label;
	
	private LabelEntry(Parcel parcel)
	{
		// A null parcel gives an empty label, which hasValue treats as no value.
		label = parcel == null ? "" : ParcelUtils.readStringValue(parcel);
	}
	
	private final boolean hasValue()
	{
		return StringUtils.isNotEmpty(label);
	}
	
	@Override
	public final boolean check(boolean hasResult, String name, Node node)
	{
		// Only a pdclg node seen with hasResult set fills the label.
		if (hasResult && name.equalsIgnoreCase("pdclg")) {
			label = XmlUtils.getEscapedText(node);
			return true;
		}
		return false;
	}
	
	public final String getLabel()
	{
		return label;
	}
	
	@Override
	public final void writeParcel(Parcel parcel)
	{
		ParcelUtils.writeString(parcel, label);
	}
	
	public static abstract class LabelEntryList extends ArrayList<LabelEntry> implements XmlUtils.NodeChecker, ParcelWritable
	{
		protected LabelEntryList(int capacity)
		{
			this(null, capacity);
		}
	
		protected LabelEntryList(Parcel parcel)
		{
			// The element count is read first, then that many entries, matching writeParcel.
			this(parcel, ParcelUtils.readInt(parcel));
		}
	
		private LabelEntryList(Parcel parcel, int size)
		{
			super(size);
	
			// With a null parcel the size is only an initial capacity and the list starts empty.
			if (parcel != null) {
				for (int i = 0; i < size; ++i) {
					super.add(new LabelEntry(parcel));
				}
			}
		}
	
		@Override
		public final boolean check(boolean hasResult, String name, Node node)
		{
			// Returns false whenever hasResult is set, so only pdvi nodes with it unset create
			// entries.
			if (hasResult) {
				return false;
			}
			
			if (name.equalsIgnoreCase("pdvi")) {
				// A pdvi node is handled even when its entry is dropped for having no label.
				LabelEntry entry = XmlUtils.validated(node, new LabelEntry(null));
				if (entry.hasValue()) {
					add(entry);
				}
				return true;
			}
	
			return false;
		}
	
		@Override
		public final void writeParcel(Parcel parcel)
		{
			// Size goes first so the parcel constructor knows how many entries to read back.
			ParcelUtils.writeInt(parcel, size());
			ParcelWriters.writeAll(parcel, this);
		}
	}
}
