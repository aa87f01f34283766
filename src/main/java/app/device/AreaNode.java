package app.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.catalog.NodeTree;
import app.checksum.XmlChecksumWriter;
import app.device2.TreeNode;
import app.device2.TreeNode.TreeNodes;
import app.util.ParcelUtils;
import app.util.XmlUtils.NodeChecker;
import app.util2.StringUtils;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Node;

/**
 * An area of a project: a named node ("a" under "ars") that holds collections. Its name is its
 * key; it hangs under the collection named in its info, or at the top level.
 */
public abstract class AreaNode<Col extends CollectionNode<?, ?, Col>> implements TreeNode<TreeNode<?, Col>, Col> {

	protected final AreaInfo info;
	private final NodeTree<Col> children = new NodeTree<>();
	/**
	 * Stays null for a top-level area until setParent is called.
	 */
	private TreeNode<?, Col> parent = null;
	private TreeNode<TreeNode<?, Col>, Col> childList = null;

	protected AreaNode(AreaInfo info) {
		this.info = info;
	}

	protected abstract String buildSummary(Context context);

	/**
	 * The node that closes the list of children when the tree is walked.
	 */
	protected abstract TreeNode<TreeNode<?, Col>, Col> newChildList();

	/**
	 * Matches the key ignoring case; a null or empty name never matches.
	 */
	public static final <E extends AreaNode<?>> E findByName(List<? extends E> list, String name) {
		if (StringUtils.isNotEmpty(name)) {
			// The name was checked non-empty above, so equalsIgnoreCase runs on a real string. The
			// first match in list order wins.
			for (E area : list) {
				if (name.equalsIgnoreCase(area.info.key)) return area;
			}
		}
		return null;
	}

	/**
	 * Adds the end node of the children; call once the info is complete.
	 */
	public final void initialize() {
		// This guard makes repeated calls add at most one end node.
		if (childList == null) {
			childList = newChildList();
			// If tryAttach refuses, the end node is kept but never added to the children. Later
			// calls do nothing because childList is already set.
			if (childList.tryAttach(this)) children.add(childList);
		}
	}

	/**
	 * Returns the live info, not a copy. Edits show up in the next appendToXml and in later
	 * lookups by key.
	 */
	public final AreaInfo editor() {
		return info;
	}

	public final String getKey() {
		return info.key;
	}

	/**
	 * Built on every call; nothing is cached, which matches the empty reset.
	 */
	public final String getLabel(Context context) {
		return buildSummary(context);
	}

	public final void addCollection(Col collection) {
		// Collections that TreeNodes.isUnrelated rejects are skipped without notice.
		if (TreeNodes.isUnrelated(this, collection)) {
			// collections go before the end node
			children.add(childList == null ? children.size() : children.indexOf(childList), collection);
			((TreeNode) collection).setParent(this);
		}
	}

	@Override
	public final TreeNode<?, Col> getParent() {
		return parent;
	}

	@Override
	public final void setParent(TreeNode<?, Col> parent) {
		this.parent = parent;
	}

	@Override
	public final NodeTree<Col> getChildren(boolean create) {
		// The create flag has no effect; the list always exists.
		return children;
	}

	@Override
	public final void addChildren(Collection<Col> items) {
		// The items go to every child, the end node included. The area itself keeps none of them.
		for (TreeNode<?, Col> child : children) {
			child.addChildren(items);
		}
	}

	@Override
	public final void reset() {
		// nothing cached
	}

	/**
	 * Writes the area under the areas node, then its collections with the area key as their area
	 * and the same parent collection as the area.
	 */
	@Override
	public final void appendToXml(XmlChecksumWriter writer, Node areasNode, String path, Node pdvsNode, String parentCollection, AtomicInteger so) {
		final Node areaNode = writer.childNode(areasNode, "a");
		writer.setString(areaNode, "ag", info.key);
		// "pclg" comes from the parentCollection argument, not from collectionName, which is read
		// but never written here.
		writer.setStringFlagged(areaNode, "pclg", parentCollection, true);
		writer.setIntFlagged(areaNode, "agt", info.type, true);
		writer.setString(areaNode, "ttl", info.title);
		writer.setString(areaNode, "los", info.locationStart);
		writer.setString(areaNode, "loe", info.locationEnd);
		writer.setString(areaNode, "lsf", info.locationSuffix);
		writer.setString(areaNode, "d1", info.firstDetail);
		writer.setString(areaNode, "d2", info.secondDetail);
		writer.setString(areaNode, "d3", info.thirdDetail);
		writer.setString(areaNode, "d4", info.fourthDetail);
		writer.setString(areaNode, "d5", info.fifthDetail);
		writer.setString(areaNode, "d6", info.sixthDetail);
		writer.setString(areaNode, "nts", info.notes);
		// The collections go into areasNode beside the "a" element, not inside it.
		TreeNodes.appendAllToXml(children, writer, areasNode, info.key, pdvsNode, parentCollection, so);
	}

	/**
	 * Area fields, read from the attributes of an "a" element or from a Parcel.
	 */
	public static final class AreaInfo implements NodeChecker, Parcelable {
		/**
		 * Fields start empty rather than null, so a default never writes null to XML or to a
		 * parcel.
		 */
		String key = "";
		String collectionName = "";
		int type = 0;
		public String title = "";
		public String locationStart = "";
		public String locationEnd = "";
		public String locationSuffix = "";
		public String firstDetail = "";
		public String secondDetail = "";
		public String thirdDetail = "";
		public String fourthDetail = "";
		public String fifthDetail = "";
		public String sixthDetail = "";
		public String notes = "";

		AreaInfo() {}

		public static final AreaInfo newInstance() {
			return new AreaInfo();
		}

		public final AreaInfo setKey(String key) {
			// Null becomes empty, so key comparisons in findByName never meet null.
			this.key = StringUtils.nullToEmpty(key);
			return this;
		}

		public final AreaInfo setType(int type) {
			this.type = type;
			return this;
		}

		@Override
		public final boolean check(boolean isAttr, String name, Node node) {
			// Child elements are not handled and return false.
			if (!isAttr) return false;
			// Missing text is read as an empty string.
			final String value = StringUtils.nullToEmpty(app.request.XmlUtils.getDecodedText(node));
			// Attribute names match ignoring case, and unknown names return false. "agt" is parsed
			// as a number with 0 as the default.
			if (name.equalsIgnoreCase("ag")) key = value;
			else if (name.equalsIgnoreCase("pclg")) collectionName = value;
			else if (name.equalsIgnoreCase("agt")) type = StringUtils.fromLocalisedStringAsInt(value, 0);
			else if (name.equalsIgnoreCase("ttl")) title = value;
			else if (name.equalsIgnoreCase("los")) locationStart = value;
			else if (name.equalsIgnoreCase("loe")) locationEnd = value;
			else if (name.equalsIgnoreCase("lsf")) locationSuffix = value;
			else if (name.equalsIgnoreCase("d1")) firstDetail = value;
			else if (name.equalsIgnoreCase("d2")) secondDetail = value;
			else if (name.equalsIgnoreCase("d3")) thirdDetail = value;
			else if (name.equalsIgnoreCase("d4")) fourthDetail = value;
			else if (name.equalsIgnoreCase("d5")) fifthDetail = value;
			else if (name.equalsIgnoreCase("d6")) sixthDetail = value;
			else if (name.equalsIgnoreCase("nts")) notes = value;
			else return false;
			return true;
		}

		/**
		 * Reads the fields in the order writeToParcel writes them.
		 */
		private AreaInfo(Parcel src) {
			key = ParcelUtils.readStringValue(src);
			collectionName = ParcelUtils.readStringValue(src);
			// The type is the only int and sits third, both here and in writeToParcel.
			type = ParcelUtils.readInt(src);
			title = ParcelUtils.readStringValue(src);
			locationStart = ParcelUtils.readStringValue(src);
			locationEnd = ParcelUtils.readStringValue(src);
			locationSuffix = ParcelUtils.readStringValue(src);
			firstDetail = ParcelUtils.readStringValue(src);
			secondDetail = ParcelUtils.readStringValue(src);
			thirdDetail = ParcelUtils.readStringValue(src);
			fourthDetail = ParcelUtils.readStringValue(src);
			fifthDetail = ParcelUtils.readStringValue(src);
			sixthDetail = ParcelUtils.readStringValue(src);
			notes = ParcelUtils.readStringValue(src);
		}

		@Override
		public final int describeContents() {
			// 0 because the parcel holds no file descriptors.
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel dst, int flags) {
			// Keep this order in step with AreaInfo(Parcel). Changing one side alone shifts every
			// later field.
			ParcelUtils.writeString(dst, key);
			ParcelUtils.writeString(dst, collectionName);
			ParcelUtils.writeInt(dst, type);
			ParcelUtils.writeString(dst, title);
			ParcelUtils.writeString(dst, locationStart);
			ParcelUtils.writeString(dst, locationEnd);
			ParcelUtils.writeString(dst, locationSuffix);
			ParcelUtils.writeString(dst, firstDetail);
			ParcelUtils.writeString(dst, secondDetail);
			ParcelUtils.writeString(dst, thirdDetail);
			ParcelUtils.writeString(dst, fourthDetail);
			ParcelUtils.writeString(dst, fifthDetail);
			ParcelUtils.writeString(dst, sixthDetail);
			ParcelUtils.writeString(dst, notes);
		}

		public static final Parcelable.Creator<AreaInfo> CREATOR = new Creator<AreaInfo>() {
			@Override
			public final AreaInfo createFromParcel(Parcel src) {
				return new AreaInfo(src);
			}

			@Override
			public final AreaInfo[] newArray(int size) {
				return new AreaInfo[size];
			}
		};
	}
}
