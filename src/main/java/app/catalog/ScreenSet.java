/*
 * Chart settings that hold four Measurements sets and can be created only through its Loader.
 */
package app.catalog;

import app.callbacks.InstanceFactory;
import app.device.ChartRequest;
import app.device.ChartSettings;

public final class ScreenSet extends ChartSettings<Measurements>
{
	private ScreenSet()
	{
		// Each slot gets its own Measurements instance, so the four getters never return the same
		// object.
		super(new Measurements(), new Measurements(), new Measurements(), new Measurements());
	}

	public final Measurements getFirst()
	{
		return firstValues;
	}

	public final Measurements getSecond()
	{
		return secondValues;
	}

	public final Measurements getThird()
	{
		return thirdValues;
	}

	public final Measurements getFourth()
	{
		return fourthValues;
	}

	public static final class Loader extends ChartRequest<ScreenSet>
	{
		public Loader(ChartRequest.Query.RequestParams params)
		{
			super(params);
		}

		@Override
		protected final InstanceFactory.ClassOrInstanceFactory<ScreenSet> createBuilder()
		{
			return new InstanceFactory.ClassOrInstanceFactory<ScreenSet>(new ScreenSet());
		}
	}
}
