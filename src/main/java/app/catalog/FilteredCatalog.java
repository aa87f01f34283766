/*
 * Parses a fetched DOM document into an XmlMessage of Waypoint entries, carrying a boolean chosen
 * when the loader is created. FilteredCatalogLoader gives a DomDataLoader a new
 * FilteredCatalogBuilder and an (app, flag) pair. After parsing, populate builds the
 * FilteredCatalog and get hands it back.
 */
package app.catalog;

import android.content.Context;

import app.callbacks.DomDocumentPopulator;
import app.callbacks.InstanceFactory;
import app.callbacks.Supplier;
import app.device.XmlMessage;
import app.loader.DomLoader;
import app.request.BaseRequestOperation;
import app.request.BaseRequestTask;
import app.util.AppContext;
import app.util.Pair3;

import dordetia.ApiCaller;

import org.w3c.dom.Document;

public final class FilteredCatalog extends XmlMessage<Waypoint>
{
	public FilteredCatalog(Context context, Document document, boolean drufi)
	{
		super(context, document, drufi, Waypoint.nodeFactory);
	}

	/**
	 * get returns null until populate has run.
	 */
	private static final class FilteredCatalogBuilder implements DomDocumentPopulator<Pair3<AppContext, Boolean>>, Supplier<FilteredCatalog>
	{
		private FilteredCatalog catalog = null;

		@Override
		public final void populate(Document document, Pair3<AppContext, Boolean> args)
		{
			catalog = new FilteredCatalog(args.first.getContext(), document, args.second);
		}

		@Override
		public final FilteredCatalog get()
		{
			return catalog;
		}
	}

	public final static class FilteredCatalogLoader extends BaseRequestOperation<BaseRequestTask<?>, FilteredCatalog>
	{
		/**
		 * Fixed for the life of the loader and passed unchanged as the constructor's drufi
		 * argument.
		 */
		private final boolean flag;

		public FilteredCatalogLoader(AppContext app, BaseRequestTask<?> r, boolean flag)
		{
			super(app, r);
			this.flag = flag;
		}

		@Override
		protected final DomLoader<ApiCaller, ? extends Supplier<FilteredCatalog>> createCall(final ApiCaller s,
		                                                                                     final AppContext app,
		                                                                                     final BaseRequestTask<?> args)
		{
			// Boolean.valueOf on a primitive never yields null, so unboxing args.second in
			// populate cannot fail.
			return new DomLoader.DomDataLoader<>(new InstanceFactory.ClassOrInstanceFactory<>(new FilteredCatalogBuilder()),
					new Pair3<>(app, Boolean.valueOf(flag)));
		}
	}
}
