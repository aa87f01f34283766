/*
 * Carries across a Parcel either no network or one Network that a ConnectionLoader should use. The
 * private constructor limits subclasses to the two nested classes. Callers write and read handles
 * through writeHandle and readHandle, both of which go through ParcelUtils, and later call bindTo
 * to hand the network to a loader.
 */
package app.network;

import android.net.Network;
import android.os.Parcel;
import android.os.Parcelable;

import app.download.ConnectionLoader;

import app.util.ParcelUtils;

public abstract class NetworkHandle implements Parcelable
{
	public static final NetworkHandle readHandle(Parcel src)
	{
		return ParcelUtils.readParcelable(src);
	}

	public static final void writeHandle(Parcel dst, NetworkHandle value)
	{
		ParcelUtils.writeParcelableWithName(dst, value);
	}

	private NetworkHandle()
	{
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	public abstract void bindTo(ConnectionLoader<?> connectable);

	public static final class UnboundNetwork extends NetworkHandle
	{
		public static final Creator<UnboundNetwork> CREATOR = new Creator<UnboundNetwork>()
		{
			@Override
			public final UnboundNetwork createFromParcel(Parcel source)
			{
				// Nothing is written for this type, so nothing is read back.
				return new UnboundNetwork();
			}

			@Override
			public final UnboundNetwork[] newArray(int size)
			{
				return new UnboundNetwork[size];
			}
		};

		public UnboundNetwork()
		{
			super();
		}

		@Override
		public final void bindTo(ConnectionLoader<?> connectable)
		{
			// nothing to bind
		}

		@Override
		public final void writeToParcel(Parcel dest, int flags)
		{
			// do nothing
		}
	}

	public static final class BoundNetwork extends NetworkHandle
	{
		public static final Creator<BoundNetwork> CREATOR = new Creator<BoundNetwork>()
		{
			@Override
			public final BoundNetwork createFromParcel(Parcel source)
			{
				return new BoundNetwork(source);
			}

			@Override
			public final BoundNetwork[] newArray(int size)
			{
				return new BoundNetwork[size];
			}
		};

		private final Network network;

		public BoundNetwork(Network network)
		{
			super();
			this.network = network;
		}

		/**
		 * Reads the network with the ParcelUtils counterpart of the call writeToParcel uses, so
		 * the two must change together.
		 */
		private BoundNetwork(Parcel src)
		{
			super();
			network = ParcelUtils.readParcelable(src);
		}

		@Override
		public final void bindTo(ConnectionLoader<?> connectable)
		{
			// Hands the stored network, which the public constructor does not check for null, to
			// the loader.
			connectable.setNetwork(network);
		}

		@Override
		public final void writeToParcel(Parcel dest, int flags)
		{
			ParcelUtils.writeParcelableWithName(dest, network);
		}
	}
}
