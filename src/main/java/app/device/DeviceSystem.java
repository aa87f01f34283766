/*
 * Builds a tree of collections, areas and devices, either from an XML document or from a Snapshot,
 * and can write that tree back out as XML. The XML source supplies place settings from prs/pr,
 * collections from col/dcl, areas from ars/a and devices from dvs/d. Both constructors run in the
 * same order: create the collections and areas, link them by name in linkAreas, add each device to
 * the collection named after it, then choose the top-level nodes in distributeCollections.
 * Subclasses supply the factories for every node type. Snapshot flattens a built tree into lists
 * of info records, which the second constructor turns back into a tree.
 */
package app.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import account.PlaceRecord;
import account.UserAccount;

import app.catalog.NodeTree;
import app.device2.TreeNode;
import app.device2.TreeNode.TreeNodes;
import app.device3.ItemBase;
import app.request.XmlUtils.XmlBuilder;
import app.settings.SettingsProvider;
import app.util.Assertions;
import app.util.ContextUtils;
import app.util.ParcelUtils;
import app.util.XmlUtils;
import app.util2.ListUtils;
import app.util2.StringUtils;
import app.util3.Converter.Mapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class DeviceSystem<
		Area extends AreaNode<Collection>,
		Device extends ItemBase<Area, Collection, Device>,
		Message extends BaseMessage,
		Collection extends CollectionNode<Area, Device, Collection>
> extends XmlMessage<Message>{

	protected final PlaceRecord settings;
	/**
	 * Holds the tree's top-level nodes. Areas with no parent are also added here through casts,
	 * next to the parentless collections.
	 */
	protected final NodeTree<Collection> collections = new NodeTree<>();
	protected final List<Area> areas = new ArrayList<>();

	private final void addDeviceToCollection(Device device, List<Collection> groups, SettingsProvider.ConnectConfig config) {
		// The device's name serves as its group name, and collections are looked up by that name.
		String groupName = device.getName();
		Collection dclNode = CollectionNode.findByName(groups, groupName);
		if(dclNode==null){
			// A device whose group has no collection gets a new one named after that group, so
			// later devices of the group share it.
			groups.add(dclNode = createCollection(new CollectionNode.CollectionInfo(groupName), config));
		}
		dclNode.addDevice(device);
	}

	private final void distributeCollections(Class<Area> areaClass, Class<Collection> collectionClass, List<Collection> groups){
		// The index advances only when an entry stays in groups, because every other case removes
		// the entry at i. Root collections go to collections. A collection under a parentless area
		// puts that area there instead. Nested collections are dropped from groups.
		for(int i=0;i<groups.size();){
			Collection dclNode = groups.get(i);
			TreeNode<?, ?> parentNode = dclNode.getParent();
			if(parentNode==null){
				collections.add(dclNode);
			} else if(areaClass.isInstance(parentNode)) {
				TreeNode<?, ?> grandParent = parentNode.getParent();
				// An area that has a parent of its own is reached through that parent, so only a
				// parentless area is added as a top-level node, and only once.
				if(grandParent!=null)
				; else if (!collections.contains(parentNode)) {
					collections.add((Area) parentNode);
				}
			} else if(collectionClass.isInstance(parentNode)) {
				// nested collection stays under its parent
			} else {
				i++;
				continue;
			}
			groups.remove(i);
		}
		// Collections whose parent is neither an area nor a collection are still left in groups,
		// and they become top-level nodes here.
		while(groups.size()>0){
			collections.add(groups.get(0));
			groups.remove(0);
		}
		for(Area area:areas){
			TreeNode<?, ?> parent = area.getParent();
			if(parent==null && !collections.contains(area)) {
				collections.add(area);
			}
		}
		// Finalized marks are set only when the place settings have type 2. After that, every node
		// in the tree is reset.
		if(settings.getType()==2)markFinalizedCollections(collections, collectionClass);
		finalizeTree(collections);
	}

	/**
	 * Links the tree from names. The area named by areaName receives the collection. The
	 * collection named by parentName then takes either the collection directly, when there is no
	 * area, or the area, when that area has no parent yet. A collection naming itself as parent is
	 * skipped, so it never becomes its own child.
	 */
	private final void linkAreas(List<Collection> collections){
		for(Collection collection: collections){
			Area area = AreaNode.findByName(areas, collection.info.areaName);
			if(area!=null)area.addCollection(collection);
			Collection parent = CollectionNode.findByName(collections, collection.info.parentName);
			if(parent==null||parent==collection)continue;
			if(area==null){
				parent.attachChild(collection);
			}else if(area.getParent()==null){
				parent.attachArea(area);
			}
		}
		// Areas still without a parent are attached to the collection named in their own
		// collectionName.
		for(Area area: areas){
			TreeNode<?, ?> parentNode = area.getParent();
			if(parentNode==null){
				Collection parent = CollectionNode.findByName(collections, area.info.collectionName);
				if(parent!=null){
					parent.attachArea(area);
				}
			}
		}
	}

	// resets every node of the tree
	private static final void finalizeTree(List<? extends TreeNode<?, ?>> nodes){
		if(nodes!=null){
			for(TreeNode<?, ?> node: nodes){
				node.reset();
				finalizeTree(node.getChildren(false));
			}
		}
	}

	/**
	 * Marks each listed node that is a collection. It then follows only the first child collection
	 * at each level down and marks every one on that chain, so sibling collections further along
	 * are not marked.
	 */
	private final void markFinalizedCollections(List<? extends TreeNode<?, ?>> nodes, Class<Collection> collectionClass){
		if(nodes!=null){
			for(TreeNode<?, ?> node: nodes){
				Collection collection = ContextUtils.castOrNull(node, collectionClass);
				if(collection!=null){
					collection.markFinalized();
				}
				// follows the chain of first child collections
				Collection child;
				do{
					child = TreeNodes.findFirst(node.getChildren(false), collectionClass, false);
					if(child!=null){
						child.markFinalized();
						node = child;
					}
				}while(child!=null);
			}
		}
	}

	protected abstract Device createDevice(SettingsProvider.ConnectConfig config, Node dvsNode);
	protected abstract Collection createCollection(CollectionNode.CollectionInfo info, SettingsProvider.ConnectConfig config);
	protected abstract Device createDeviceFromRecord(SettingsProvider.ConnectConfig config, ItemBase.ItemInfo info);
	protected abstract Area createArea(AreaNode.AreaInfo record);

	protected DeviceSystem(Context context, Document document, SettingsProvider.ConnectConfig connectConfig, Class<Area> areaClass, Class<Collection> collectionClass, Mapper<Node, ? extends Message> mapper){
		super(context, document, false, mapper);
		Node documentRoot = XmlUtils.getRoot(document);
		Node prs = XmlUtils.getChild(documentRoot, "prs");
		Node pr = XmlUtils.getChild(prs, "pr");
		this.settings = new PlaceRecord();
		this.settings.readFromNode(pr, true);

		List<Collection> groups = new ArrayList<>();
		{
			Node col =  XmlUtils.getChild(documentRoot,"col");
			List<Node> cols = XmlUtils.getChildren(col,"dcl");
			for(Node dclNode:cols){
				// The info is filled by XmlUtils.validated from the dcl element before the
				// subclass creates the node.
				CollectionNode.CollectionInfo info = XmlUtils.validated(dclNode, new CollectionNode.CollectionInfo());
				groups.add(this.createCollection(info, connectConfig));
			}
			// Sorting before linking fixes the order that findByName searches. That decides which
			// of two same-named collections receives devices and children, and the order in which
			// roots are added.
			Collections.sort(groups);
		}

		{
			Node ars = XmlUtils.getChild(documentRoot,"ars");
			List<Node> areaNodes = XmlUtils.getChildren(ars, "a");
			for(Node areaNode:areaNodes){
				AreaNode.AreaInfo record = XmlUtils.validated(areaNode, new AreaNode.AreaInfo());
				this.areas.add(this.createArea(record));
			}
		}

		this.linkAreas(groups);

		Node dvs = XmlUtils.getChild(documentRoot,"dvs");
		List<Node> deviceNodes = XmlUtils.getChildren(dvs, "d");
		for(Node dvsNode:deviceNodes){
			Device d=this.createDevice(connectConfig, dvsNode);
			this.addDeviceToCollection(d, groups, connectConfig);
		}

		this.distributeCollections(areaClass, collectionClass, groups);
	}

	/**
	 * Collections keep the order stored in the snapshot, with no sorting. A device record that
	 * produces null is skipped.
	 */
	protected DeviceSystem(Snapshot<Message> snapshot, SettingsProvider.ConnectConfig config, Class<Area> areaClass, Class<Collection> collectionClass) {
		super(snapshot.message);
		this.settings = snapshot.settings;

		List<Collection> groups = new ArrayList<>();
		for(CollectionNode.CollectionInfo info: snapshot.collectionInfos){
			groups.add(this.createCollection(info, config));
		}

		for(AreaNode.AreaInfo area: snapshot.areaInfos){
			areas.add(this.createArea(area));
		}

		this.linkAreas(groups);

		for(ItemBase.ItemInfo record: snapshot.deviceInfos){
			Device d = this.createDeviceFromRecord(config, record);
			if(d!=null)this.addDeviceToCollection(d, groups, config);
		}

		this.distributeCollections(areaClass, collectionClass, groups);
	}

	/**
	 * Returns null when the builder gives no root node or cannot create the ars or pdvs node. The
	 * pr element is written only when the place id is not empty.
	 */
	public final Document toXml(Context context, UserAccount options){
		XmlBuilder builder = XmlBuilder.fromContext(context);
		Node documentRoot = builder.getNode();
		if(documentRoot==null)return null;
		builder.addConfig(documentRoot, options);

		String id = settings.getId();
		if(StringUtils.isNotEmpty(id)) {
			Node prs = builder.childNode(documentRoot, "prs");
			Node pr= builder.childNode(prs, "pr");
			builder.setString(pr, "pg", id);
		}

		Node ars = builder.childNode(documentRoot,"ars");
		if(ars==null)return null;

		Node pdvs = builder.childNode(documentRoot,"pdvs");
		if(pdvs==null)return null;

		NodeTree<Collection> collections = this.collections;
		// Top-level nodes are written with an empty path and an empty parent collection, and their
		// "so" numbers start at 0.
		TreeNodes.appendAllToXml(collections, builder, ars, "", pdvs, "", new AtomicInteger());
		Document result = builder.finishDocument();
		if(Assertions.ENABLED)Assertions.expectSame(this, result);
		return result;
	}

	/**
	 * Captures a built tree as flat lists: every collection and area found under the roots, plus
	 * the device records collected per collection.
	 */
	public abstract static class Snapshot<Message extends BaseMessage> implements Parcelable {
		final PlaceRecord settings;
		final List<CollectionNode.CollectionInfo> collectionInfos;
		final List<AreaNode.AreaInfo> areaInfos;
		final ArrayList<ItemBase.ItemInfo> deviceInfos;
		final Message message;

		@SuppressWarnings({"rawtypes", "unchecked"})
		protected Snapshot(DeviceSystem<?, ?, Message, ?> self, Class<? extends AreaNode<?>> areaClass, Class<? extends CollectionNode<?,?,?>> dclNodeClass) {
			this.message = self.getMessage();
			this.settings = self.settings;
			java.util.Collection<? extends CollectionNode<?,?,?>> dclNodes = new ArrayList<>();
			// The raw casts let the typed lists be filled through a collector whose element type
			// is only a wildcard.
			TreeNodes.collectDescendants(self.collections, dclNodeClass, (java.util.Collection)dclNodes);

			java.util.Collection<? extends AreaNode<?>> areas = new ArrayList<>();
			TreeNodes.collectDescendants(self.collections, areaClass, (java.util.Collection)areas);

			this.collectionInfos = new ArrayList<>(dclNodes.size());
			for(CollectionNode<?,?,?> dclNode: dclNodes){
				collectionInfos.add(dclNode.info);
			}

			this.areaInfos = new ArrayList<>(areas.size());
			for(AreaNode<?> area: areas){
				areaInfos.add(area.info);
			}

			// Devices are gathered collection by collection, each in the index order that
			// addDevice keeps, with capacity grown ahead of each batch.
			this.deviceInfos = new ArrayList<>();
			for(CollectionNode<?,?,?> dclNode: dclNodes){
				List<? extends ItemBase<?,?,?>> devices = dclNode.devices;
				ListUtils.ensureExtraCapacity(this.deviceInfos, devices.size());
				for(ItemBase<?,?,?> d: devices){
					deviceInfos.add(ItemBase.getInfo(d));
				}
			}
		}

		/**
		 * The read order must match writeToParcel: message, place settings, collection infos, area
		 * infos, then device infos.
		 */
		protected Snapshot(Parcel src, Parcelable.Creator<Message> creator) {
			this.message = ParcelUtils.readParcelableWithCreator(src, creator);
			this.settings = PlaceRecord.readRecordNullable(src);
			this.collectionInfos = ParcelUtils.readTypedArrayListOrEmpty(src, CollectionNode.CollectionInfo.CREATOR);
			this.areaInfos = ParcelUtils.readTypedArrayListOrEmpty(src, AreaNode.AreaInfo.CREATOR);
			this.deviceInfos = ParcelUtils.readParcelableArrayListOrEmpty(src);
		}

		@SuppressWarnings("all")
		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel dst, int flags) {
			ParcelUtils.writeNonNullParcelable(dst, this.message);
			PlaceRecord.writeRecordNullable(dst, this.settings);
			ParcelUtils.writeTypedList(dst, this.collectionInfos);
			ParcelUtils.writeTypedList(dst, areaInfos);

			ParcelUtils.writeNullableParcelableCollection(dst, this.deviceInfos);
		}
	}
}
