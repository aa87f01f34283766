/*
 * Serves as the abstract base for chart result screens. createFragment asks the subclass for a
 * statistics group through createRequest, then builds a request from it. That build uses the
 * context, the device cache, a default display name, and the key and label from the builder's
 * connection. RequestArgs adds a target screen class, which it stores in a parcel by name and
 * restores on reading.
 */
package app.ui.screens;

import android.os.Parcel;

import app.chart.AbstractChartData;
import app.chart.TripSummary;
import dordetia.RequestFactory.Request;
import app.settings.SettingsProvider;
import app.ui.ValidationException;
import app.util.Assertions;
import app.util.ContextUtils;
import app.util.DisplayName;
import app.util.ParcelUtils;

public abstract class ResultFragmentBase<Builder extends ResultFragmentBase.RequestBuilder<Builder>, ResultData extends AbstractChartData.ChartStatisticsGroup<?, ?, ?, ResultData>> extends BaseChartScreen<Builder, ResultData, Request<?, ResultData>> {
  ResultFragmentBase() {
    // Empty
  }

  /**
   * Called on each createFragment call. Its result is used only to obtain a builder.
   */
  abstract ResultData createRequest();

  @Override
  final Request<?, ResultData> createFragment(Builder args) {
    final DisplayName name = DisplayName.createDefault();

    // The key comes from the connection's secondary record, and the label from the connection
    // itself.
    return Request.ofFunction(createRequest().createBuilder(getThreadSafeContext(), SettingsProvider.resolveDeviceCache(this), name, args.connection.getSecondaryRecord().getKey(), args.connection.getLabel()));
  }

  abstract static public class RequestBuilder<Derivative extends RequestBuilder<Derivative>> extends BaseChartScreen.BaseBuilder<Derivative, TripSummary> {
    RequestBuilder(TripSummary request) {
      super(request);
    }

    RequestBuilder(Parcel in) {
      super(in);
    }
  }

  static public final class RequestArgs extends ResultFragmentBase.RequestBuilder<RequestArgs> {
    /**
     * Rebuilds arguments from a parcel through the private constructor below.
     */
    public static final Creator<RequestArgs> CREATOR = new Creator<RequestArgs>() {
      @Override
      public RequestArgs createFromParcel(Parcel in) {
        return new RequestArgs(in);
      }

      @Override
      public RequestArgs[] newArray(int size) {
        return new RequestArgs[size];
      }
    };
    /**
     * Returned by getItemClass. It is parcelled as its class name.
     */
    private final Class<? extends ResultFragmentBase<RequestArgs, ?>> targetClass;

    public RequestArgs(TripSummary request, Class<? extends ResultFragmentBase<RequestArgs, ?>> targetClass) {
      super(request);

      this.targetClass = targetClass;
    }

    /**
     * The superclass fields are read first and the class name after them, which is the same order
     * writeToParcel writes them.
     */
    private RequestArgs(Parcel in) {
      super(in);

      Class<? extends ResultFragmentBase<RequestArgs, ?>> targetClass = null;
      try {
        String className = ParcelUtils.readStringValue(in);
        targetClass = (Class<? extends ResultFragmentBase<RequestArgs, ?>>) ContextUtils.loadClass(className);
      } catch (ClassNotFoundException e) {
        // If the class cannot be loaded, the failure is passed to Assertions.expectFlag and
        // targetClass stays null. That null then reaches requireNotNull before it is stored.
        Assertions.expectFlag(this, e, true);
      }
      ValidationException.requireNotNull(targetClass);

      this.targetClass = targetClass;
    }

    @Override
    protected Class<? extends SubpageItem<RequestArgs>> getItemClass() {
      return targetClass;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);

      ParcelUtils.writeString(out, ContextUtils.getClassName(targetClass));
    }
  }
}
