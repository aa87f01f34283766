/*
 * Wraps a DOM document loaded for a code request as a DocumentMessage of Waypoint entries, and can
 * be parcelled and restored through CREATOR. RouteLoader passes a DomDataLoader a new RouteBuilder
 * together with the app and the request's value. populate then builds the Route with that value as
 * its ptrCode, and get returns it. The getters read serialNumber, label and keySet from the
 * superclass, and openStream turns them into a raw resource stream.
 */
package app.catalog;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.DomDocumentPopulator;
import app.callbacks.InstanceFactory;
import app.callbacks.Supplier;
import app.device.DocumentMessage;
import app.device2.AccessState;
import app.loader.DomLoader;
import app.request.BaseRequestOperation;
import app.request.PriceTagRequests.CodeRequest;
import app.settings.SettingsProvider;
import app.util.AppContext;
import app.util.FileHelper;
import app.util.Pair3;
import app.util2.StringUtils;

import dordetia.ApiCaller;

import java.io.InputStream;

import org.w3c.dom.Document;

public final class Route extends DocumentMessage<Waypoint>
{
	public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>()
	{
		@Override
		public final Route createFromParcel(Parcel source)
		{
			return new Route(source);
		}

		@Override
		public final Route[] newArray(int size)
		{
			return new Route[size];
		}
	};

	private Route(final Parcel src)
	{
		super(src, Waypoint.CREATOR);
	}

	private Route(final AppContext ctx, final Document doc, String ptrCode)
	{
		super(ctx, doc, Waypoint.nodeFactory, ptrCode);
	}

	public final boolean isUsable()
	{
		// Both conditions are required: a non-empty serialNumber and a visible keySet.
		return StringUtils.isNotEmpty(serialNumber) && keySet.isVisible();
	}

	public final InputStream openStream(Context ctx, boolean b)
	{
		// b selects daWithDrufi or daWithoutDrufi; keySet.resolveFilter turns that choice and
		// serialNumber into a resource id, which FileHelper.openRawResourceSafe opens with the
		// given Context.
		final int path = keySet.resolveFilter(null, b ? AccessState.daWithDrufi : AccessState.daWithoutDrufi, serialNumber, null, null, null);
		return FileHelper.openRawResourceSafe(ctx, path);
	}

	public final String getName()
	{
		return label;
	}

	public final SettingsProvider.ConnectConfig.ConnectSettings.ItemBase getData()
	{
		return keySet;
	}

	public final String getCode()
	{
		return serialNumber;
	}

	public final boolean hasLevel()
	{
		return keySet.hasFeature(1);
	}

	private static final class RouteBuilder implements DomDocumentPopulator<Pair3<AppContext, String>>, Supplier<Route>
	{
		/**
		 * Null until populate runs.
		 */
		private Route route = null;

		@Override
		public final void populate(Document document, Pair3<AppContext, String> args)
		{
			route = new Route(args.first, document, args.second);
		}

		@Override
		public final Route get()
		{
			return route;
		}
	}

	public final static class RouteLoader extends BaseRequestOperation<CodeRequest, Route>
	{
		public RouteLoader(AppContext app, CodeRequest r)
		{
			super(app, r);
		}

		@Override
		protected final DomLoader<ApiCaller, ? extends Supplier<Route>> createCall(final ApiCaller s,
		                                                                        final AppContext app,
		                                                                        final CodeRequest args)
		{
			// The request's value becomes the Route's ptrCode.
			return new DomLoader.DomDataLoader<>(new InstanceFactory.ClassOrInstanceFactory<>(new RouteBuilder()),
					new Pair3<>(app, args.getValue()));
		}
	}
}
