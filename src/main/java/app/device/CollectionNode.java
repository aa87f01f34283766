/*
 * A collection node groups devices inside a tree of nodes. It keeps its devices sorted by index,
 * holds optional child nodes (areas or nested collections) and a link to its parent, and writes
 * itself and its children as "pdvi" entries under a "pdvs" XML node. Its descriptive data lives in
 * CollectionInfo, which is filled element by element through check or restored from a Parcel. The
 * constructor uses the info key to pick the matching connection settings. Children are added only
 * when TreeNodes.isUnrelated allows it, and each attach method then points the child's parent back
 * at this node.
 */
package app.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.catalog.NodeTree;
import app.checksum.XmlChecksumWriter;
import app.device2.TreeNode;
import app.device2.TreeNode.TreeNodes;
import app.device3.ItemBase;
import app.settings.SettingsProvider;
import app.util.ContextUtils;
import app.util.ParcelUtils;
import app.util.XmlUtils;
import app.util.XmlUtils.NodeChecker;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.Node;

/**
 * Bll is the concrete subclass itself. self() returns it, so devices and children can be linked
 * back with their exact type.
 */
public abstract class CollectionNode<Area extends AreaNode<Bll>, Device extends ItemBase<Area, Bll, Device>, Bll extends CollectionNode<Area, Device, Bll>>
		implements TreeNode<TreeNode<?, Bll>, Bll>, Comparable<CollectionNode<?, ?, ?>>{

	private final Class<Area> areaClass;

	private final Class<Bll> bllClass;

	protected final List<Device> devices = new ArrayList<>();

	private boolean finalized=(false);
	private NodeTree<Bll> children = null;
	private TreeNode<?, Bll> parent = null;
	/**
	 * A null field means no scan has run yet. A reference holding null means a scan ran and found
	 * no area child.
	 */
	private AtomicReference<Area> cachedArea = null;

	final CollectionInfo info;
	protected final SettingsProvider.ConnectConfig.ConnectSettings.ItemBase config;

	protected CollectionNode(CollectionInfo info, SettingsProvider.ConnectConfig config, Class<Bll> bllClass, Class<Area> areaClass) {
		this.info = info;
		// With no config, empty settings are used. Otherwise the item for info.key is used, or the
		// default that findItemOrDefault returns.
		SettingsProvider.ConnectConfig.ConnectSettings.ItemBase _config = config == null
				? SettingsProvider.ConnectConfig.ConnectSettings.ItemBase.createEmpty()
				: config.getSettings().getDeviceKindVersions().findItemOrDefault(info.key);
		this.config = _config;
		this.bllClass = bllClass;
		this.areaClass = areaClass;
	}

	private final boolean addChild(TreeNode<?, Bll> node) {
		// Returns false without adding anything. Callers therefore set the child's parent only
		// when the child really joined this node.
		if (!TreeNodes.isUnrelated(this, node)) {return false;}
		if (children == null) {children = new NodeTree<>(1);}
		children.add(node);
		return true;
	}

	/**
	 * Returns null for a null or empty name or when nothing matches. Names match without regard to
	 * case, and on duplicates the first one in list order wins.
	 */
	static final <E extends CollectionNode<?, ?, ?>> E findByName(List<? extends E> list, String name){
		if(StringUtils.isNotEmpty(name)){
			for(E collection: list){
				if(name.equalsIgnoreCase(collection.info.groupName))return collection;
			}
		}
		return null;
	}

	public final boolean isFinalized() {
		return finalized;
	}

	final void markFinalized() {
		finalized = true;
	}

	@Override
	public final void setParent(TreeNode<?, Bll> parent) {
		this.parent = parent;
	}

	@Override
	public final void reset() {
		//nothing
	}

	@Override
	public final TreeNode<?, Bll> getParent() {
		return parent;
	}

	@Override
	public final int getDepth() {
		return 0;
	}

	@Override
	public final NodeTree<Bll> getChildren(boolean create) {
		// With create false this returns null when no child was ever added, so callers must check
		// for null.
		if(create && children == null)children = new NodeTree<>();
		return children;
	}

	@Override
	public final void addChildren(Collection<Bll> dst){
		// Preorder: this node is added before its descendants, and each child adds its own subtree
		// in turn.
		dst.add(self());
		if(children != null)for(TreeNode<?, Bll> child: children){
			child.addChildren(dst);
		}
	}

	@Override
	public final void appendToXml(XmlChecksumWriter writer, Node parentRoot, String path, Node pdvsNode, String parentCollection, AtomicInteger so) {
		// The shared counter gives sibling entries consecutive "so" values, since getAndIncrement
		// hands out 0, 1, 2 and so on.
		Node pdviNode = writer.childNode(pdvsNode, "pdvi");
		writer.setString(pdviNode, "dclg", info.groupName);
		writer.setStringFlagged(pdviNode, "pclg", parentCollection, true);
		writer.setIntFlagged(pdviNode, "so", so.getAndIncrement(), true);
		writer.setStringFlagged(pdviNode, "ag", path, true);

		NodeTree<Bll> children = this.children;
		// Children are written under the same pdvs node, with this group as their parent
		// collection, an empty path, and a counter that restarts at 0.
		if(children != null)TreeNodes.appendAllToXml(children, writer, parentRoot, "", pdvsNode, info.groupName, new AtomicInteger(0));
	}

	protected abstract Bll self();

	@Override
	public final int compareTo(CollectionNode<?, ?, ?> another){
		if(this==another)return 0;
		int result = StringUtils.compareStrings(info.parentName, another.info.parentName, true);
		if(result!=0)return result;
		// collections without a sort order go last
		result = (info.sortOrder<0||another.info.sortOrder<0)
				? (info.sortOrder<0
					? (another.info.sortOrder<0?0:1)
					: -1
				)
				: info.sortOrder-another.info.sortOrder;
		// Example: sort orders 3 and -1 give -1, so the ordered one comes first. Orders -1 and -1
		// give 0, so the group names decide. Orders 2 and 5 give -3.
		if(result!=0)return result;
		result = StringUtils.compareStrings(info.groupName, another.info.groupName, true);
		return result;
	}

	/**
	 * Walks up the parent links, skipping any node that is not of bllClass, such as an area.
	 * Returns the nearest enclosing collection, or null at the root.
	 */
	public final Bll findAncestor(){
		for(TreeNode<?, Bll> node = getParent(); node!=null; node=node.getParent()){
			if(bllClass.isInstance(node))return bllClass.cast(node);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public final Area getArea(){
		// Returns the parent only when it is an Area, and null for a collection parent or no
		// parent.
		return ContextUtils.castOrNull(parent, areaClass);
	}

	public final String getAlias(){
		return info.alias;
	}

	/**
	 * The first call scans the children for the first Area and caches it, and later calls reuse
	 * that result. Returns null when no child is an area.
	 */
	public final String getLabel(Context context){
		AtomicReference<Area> cachedArea = this.cachedArea;
		if(cachedArea==null){
			Area area = null;
			CHECK_CHILDREN:
			if(children!=null){
				for(TreeNode<?, ?> child: children){
					Area _area = ContextUtils.castOrNull(child, areaClass);
					if(_area!=null){
						area = _area;
						// The labelled break leaves the loop at the first area found, so later
						// area children are ignored.
						break CHECK_CHILDREN;
					}
				}
			}
			this.cachedArea = new AtomicReference<>(area);
		}
		Area area = this.cachedArea.get();
		return area!=null?area.buildSummary(context):null;
	}

	public final String getDeclarationCode(){
		return info.groupName;
	}

	// keeps the devices ordered by index
	final void addDevice(Device d){
		// Linear scan for the first device whose index is greater than the new one. Example: for
		// indexes [1,3,3,5], adding 3 stops at position 3 and inserts before 5, so equal indexes
		// keep their insertion order.
		int index = 0;
		for(boolean b=false; !b&&index<devices.size(); ){
			b=devices.get(index).getIndex()>d.getIndex();
			if(!b)index++;
		}
		devices.add(index,d);
		// The device is pointed back at this collection only after it has been placed in the list.
		d.setCollection(self());
	}

	final void attachArea(Area area) {
		if(this.addChild(area)) {
			area.setParent(self());
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	protected final void appendChild(TreeNode<?, Bll> child) {
		if(this.addChild(child)) {
			((TreeNode) child).setParent(this);
		}
	}

	final void attachChild(Bll child) {
		if(this.addChild(child)) {
			child.setParent(this);
		}
	}

	public final SettingsProvider.ConnectConfig.ConnectSettings.ItemBase getConfig() {
		return config;
	}

	/**
	 * Each recognised element name updates one field, and check returns true. It returns false for
	 * text or other non-element nodes and for unknown names. Text is taken from getDecodedText,
	 * and a null text becomes an empty string.
	 */
	public static final class CollectionInfo implements NodeChecker, Parcelable {

		String areaName = "";
		String parentName = "";

		private String groupName = "";
		private String alias = "";
		private int key = 0;
		/**
		 * -1 means no sort order was given. compareTo places such collections after the ordered
		 * ones.
		 */
		private int sortOrder = -1;

		CollectionInfo(){}

		CollectionInfo(String groupName){this.groupName = StringUtils.nullToEmpty(groupName);}

		@Override
		public final boolean check(boolean element, String name, Node node) {
			if(!element)return false;
			if (name.equalsIgnoreCase("dclg")) {
				groupName = StringUtils.nullToEmpty(app.request.XmlUtils.getDecodedText(node));
			} else if(name.equalsIgnoreCase("ali")) {
				alias = StringUtils.nullToEmpty(app.request.XmlUtils.getDecodedText(node));
			} else if(name.equalsIgnoreCase("dkv")) {
				// A dkv element without a readable integer leaves the key at 0.
				key = XmlUtils.getTextInt(node, 0);
			} else if (name.equalsIgnoreCase("ag")) {
				areaName = StringUtils.nullToEmpty(app.request.XmlUtils.getDecodedText(node));
			} else if (name.equalsIgnoreCase("pclg")) {
				parentName = StringUtils.nullToEmpty(app.request.XmlUtils.getDecodedText(node));
			}else if (name.equalsIgnoreCase("so")) {
				sortOrder = StringUtils.fromLocalisedStringAsInt(app.request.XmlUtils.getDecodedText(node));
			} else {return false;}
			return true;
		}

		/**
		 * The read order must match writeToParcel exactly: group name, alias, key, area name,
		 * parent name, then sort order.
		 */
		private CollectionInfo(Parcel src) {
			this.groupName = ParcelUtils.readStringValue(src);
			this.alias = ParcelUtils.readStringValue(src);
			this.key = ParcelUtils.readInt(src);
			this.areaName = ParcelUtils.readStringValue(src);
			this.parentName = ParcelUtils.readStringValue(src);
			this.sortOrder = ParcelUtils.readInt(src);
		}

		@Override
		public final int describeContents(){return 0;}

		@Override
		public final void writeToParcel(Parcel dst, int flags){
			ParcelUtils.writeString(dst, groupName);
			ParcelUtils.writeString(dst, alias);
			ParcelUtils.writeInt(dst, key);
			ParcelUtils.writeString(dst, areaName);
			ParcelUtils.writeString(dst, parentName);
			ParcelUtils.writeInt(dst, sortOrder);
		}

		public static final Parcelable.Creator<CollectionInfo> CREATOR = new Creator<CollectionInfo>() {
			@Override
			public final CollectionInfo createFromParcel(Parcel src){return new CollectionInfo(src);}
			@Override
			public final CollectionInfo[] newArray(int size){return new CollectionInfo[size];}
		};
	}
}
