/*
 * Holds page items of two labels and a task id, kept in a list that writes them into an XML tree
 * and into a Parcel. Each item goes to its own pdvi child node, and a parcel stores the item count
 * followed by each item's fields.
 */
package app.device3;

import android.os.Parcel;

import java.util.ArrayList;

import org.w3c.dom.Node;

import app.callbacks.ParcelWritable;
import app.device4.NodeUtils;
import app.request.XmlUtils;
import app.util.ParcelUtils;

public final class PageItem implements NodeUtils.NodeApplier, ParcelWritable
{
	private final String primaryLabel;
	private final String secondaryLabel;
	private final int taskId;
	
	/**
	 * Reads in the order writeParcel writes: primary label, secondary label, task id.
	 */
	private PageItem(Parcel parcel)
	{
		primaryLabel = ParcelUtils.readStringValue(parcel);
		secondaryLabel = ParcelUtils.readStringValue(parcel);
		taskId = ParcelUtils.readInt(parcel);
	}
	
	private PageItem(String primaryLabel, String secondaryLabel, int taskId)
	{
		this.primaryLabel = primaryLabel;
		this.secondaryLabel = secondaryLabel;
		this.taskId = taskId;
	}
	
	@Override
	public final void applyTo(XmlUtils.XmlBuilder builder, Node parent)
	{
		// The primary label is written twice, as sdclg and as adclg, with the secondary label
		// between them.
		builder.addElement(parent, "sdclg", primaryLabel, true);
		builder.addElement(parent, "dclg", secondaryLabel, true);
		builder.addElement(parent, "adclg", primaryLabel, true);
		builder.addIntElement(parent, "task", taskId, true);
	}
	
	@Override
	public final void writeParcel(Parcel parcel)
	{
		ParcelUtils.writeString(parcel, primaryLabel);
		ParcelUtils.writeString(parcel, secondaryLabel);
		ParcelUtils.writeInt(parcel, taskId);
	}
	
	@Override
	public final void release()
	{
	}
	
	public static abstract class PageItemList extends ArrayList<PageItem> implements NodeUtils.NodeApplier, ParcelWritable
	{
		protected PageItemList(int capacity)
		{
			this(null, capacity);
		}
	
		protected PageItemList(Parcel parcel)
		{
			// The count is read first and then that many items, matching writeParcel.
			this(parcel, ParcelUtils.readInt(parcel));
		}
	
		private PageItemList(Parcel parcel, int size)
		{
			super(size);
	
			// With a null parcel the size only sets the initial capacity and the list starts
			// empty.
			if (parcel != null) {
				for (int i = 0; i < size; ++i) {
					super.add(new PageItem(parcel));
				}
			}
		}
	
		@Override
		public final void applyTo(XmlUtils.XmlBuilder builder, Node parent)
		{
			for (PageItem item: this) {
				// Each item gets a fresh pdvi child under the parent, so three items give three
				// pdvi nodes.
				item.applyTo(builder, builder.childNode(parent, "pdvi"));
			}
		}
		
		protected final void addItem(String primaryLabel, String secondaryLabel, int taskId)
		{
			super.add(new PageItem(primaryLabel, secondaryLabel, taskId));
		}

		@Override
		public final void writeParcel(Parcel parcel)
		{
			ParcelUtils.writeInt(parcel, size());
			ParcelWriters.writeAll(parcel, this);
		}

		@Override
		public final void release()
		{
			// Release empties the list.
			super.clear();
		}
	}
}
