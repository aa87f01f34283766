/*
 * Builds a device-system model from a DOM document fetched by CatalogLoader, or restores one from
 * a parcelled CatalogEntry snapshot, and exposes its groups, its tree of item collections and
 * lookups over them. CatalogLoader hands a fresh CatalogBuilder to a DomDataLoader. Once the
 * document is parsed, the builder's populate call constructs the Catalog with the context and
 * ConnectConfig it was given, and get returns it. During construction the superclass calls the
 * create* overrides to turn parsed area, collection and device data into GroupNode, ItemNode and
 * DeviceGroup objects.
 */
package app.catalog;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.DomDocumentPopulator;
import app.callbacks.InstanceFactory;
import app.callbacks.Supplier;
import app.chart.ScheduleHelper;
import app.device.CollectionNode;
import app.device.DeviceSystem;
import app.device.AreaNode;
import app.device2.TreeNode;
import app.device3.ItemBase;
import app.loader.DomLoader;
import app.request.BaseProductRequest;
import app.request.BaseRequestOperation;
import app.settings.SettingsProvider;
import app.settings.SettingsProvider.ConnectConfig;
import app.util.AppContext;
import app.util.Pair3;
import app.util2.StringUtils;

import account.PlaceRecord;

import dordetia.ApiCaller;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class Catalog extends DeviceSystem<GroupNode, ScheduleHelper.DeviceGroup, Waypoint, ItemNode>
{

	/**
	 * Null until getFlatItems first builds it; that same list is then returned on every later
	 * call.
	 */
	private List<ItemNode> items = null;

	private Catalog(final Context context, final Document document, final ConnectConfig cfg)
	{
		super(context, document, cfg, GroupNode.class, ItemNode.class, Waypoint.nodeFactory);
	}

	public final List<GroupNode> getRoutes()
	{
		return areas;
	}

	public final List<ItemNode> getFlatItems()
	{
		// Built once: each top-level tree node appends its items through addChildren in tree
		// order, and the result is kept for all later calls.
		if (items == null)
		{
			final List<ItemNode> list = new ArrayList<ItemNode>();
			for (TreeNode<?, ItemNode> node : collections)
				node.addChildren(list);
			items = list;
		}
		return items;
	}

	public final PlaceRecord getSettings()
	{
		return settings;
	}

	public final GroupNode findByName(String value)
	{
		// A null or empty name returns null without searching the areas.
		return StringUtils.isEmpty(value) ? null : AreaNode.findByName(areas, value);
	}

	public final NodeTree<ItemNode> getTree()
	{
		return collections;
	}

	public Catalog(CatalogEntry data, final ConnectConfig cfg)
	{
		super(data, cfg, GroupNode.class, ItemNode.class);
	}

	public final ItemNode findItem(final String ptrCode)
	{
		return collections.findNode(ptrCode, ItemNode.class);
	}

	public final List<Integer> getIds()
	{
		// Gives one value per flat item, taken from getCount, in the same order as getFlatItems.
		List<ItemNode> list = getFlatItems();
		List<Integer> ids = new ArrayList<Integer>(list.size());
		for (ItemNode node : list)
			ids.add(node.getCount());
		return ids;
	}

	@Override
	protected final GroupNode createArea(final AreaNode.AreaInfo data)
	{
		return new GroupNode(data);
	}

	@Override
	protected final ItemNode createCollection(final CollectionNode.CollectionInfo node, final ConnectConfig cfg)
	{
		return new ItemNode(node, cfg);
	}

	@Override
	protected final ScheduleHelper.DeviceGroup createDevice(final ConnectConfig cfg, final Node child)
	{
		return ScheduleHelper.DeviceGroup.fromNode(cfg, child, settings);
	}

	@Override
	protected final ScheduleHelper.DeviceGroup createDeviceFromRecord(final ConnectConfig cfg, final ItemBase.ItemInfo node)
	{
		// Only Descriptor records become a device group; any other record type yields null.
		if (node instanceof ScheduleHelper.DeviceGroup.Descriptor)
			return ScheduleHelper.DeviceGroup.fromSettings(cfg, (ScheduleHelper.DeviceGroup.Descriptor) node, settings);
		return null;
	}

	/**
	 * populate must run before get, since get returns null until then. Each loader call creates
	 * its own builder, so no instance is shared between loads.
	 */
	private static final class CatalogBuilder implements DomDocumentPopulator<Pair3<AppContext, ConnectConfig>>, Supplier<Catalog>
	{
		private Catalog catalog = null;

		@Override
		public final void populate(Document document, Pair3<AppContext, ConnectConfig> args)
		{
			catalog = new Catalog(args.first.getContext(), document, args.second);
		}

		@Override
		public final Catalog get()
		{
			return catalog;
		}
	}

	public static final class CatalogLoader extends BaseRequestOperation<BaseProductRequest, Catalog>
	{
		public CatalogLoader(final AppContext app, final BaseProductRequest r)
		{
			super(app, r);
		}

		@Override
		protected final DomLoader<ApiCaller, ? extends Supplier<Catalog>> createCall(final ApiCaller s, final AppContext app,
		                                                                             final BaseProductRequest args) throws InterruptedException
		{
			// The ConnectConfig is read here, before parsing, and reaches CatalogBuilder.populate
			// as the second element of the pair.
			final ConnectConfig cfg = SettingsProvider.getConnectConfig(app);
			ApiCaller.Checker.check(s);
			return new DomLoader.DomDataLoader<>(new InstanceFactory.ClassOrInstanceFactory<>(new CatalogBuilder()), new Pair3<>(app, cfg));
		}
	}

	/**
	 * Parcelable snapshot of a Catalog. The public constructor captures a live catalog, and the
	 * Parcel constructor, reached through CREATOR, restores one, reading waypoints with
	 * Waypoint.CREATOR; Catalog(CatalogEntry) rebuilds the model from it.
	 */
	public static final class CatalogEntry extends DeviceSystem.Snapshot<Waypoint>
	{
		public static final Parcelable.Creator<CatalogEntry> CREATOR = new Parcelable.Creator<CatalogEntry>()
		{
			@Override
			public final CatalogEntry createFromParcel(final Parcel source)
			{
				return new CatalogEntry(source);
			}

			@Override
			public final CatalogEntry[] newArray(final int size)
			{
				return new CatalogEntry[size];
			}
		};

		private CatalogEntry(final Parcel src)
		{
			super(src, Waypoint.CREATOR);
		}

		public CatalogEntry(final Catalog cat)
		{
			super(cat, GroupNode.class, ItemNode.class);
		}
	}

}
