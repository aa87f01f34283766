package app.ui.screens;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import app.callbacks.TextProvider;
import app.chart.ManagedRequest;
import app.util.ParcelUtils;
import app.util.PluginScreen;

import de.zentedor.tools.ui.ViewUtil;

/**
 * Sets a subpage's header text from the title its builder carries. The subclass names the header
 * view through getTitleViewId. The builder makes its title from the request's action, or reads it
 * back from a parcel in the same order it was written.
 */
abstract class TitledFragment<Builder extends TitledFragment.TitledBuilder<Builder>> extends BuilderSubpageItem<Builder> {
  @Override
  protected final void styleHeader(PluginScreen screen, Builder request) {
    final TextView headerView = findViewInActivity(getTitleViewId());

    // If the layout has no view with that id, the text is skipped, but the superclass styling
    // still runs. The cast gives access to the builder's private title.
    if (headerView != null) ViewUtil.setTextSafe(headerView, ((TitledBuilder<?>) request).title.getText(getContext()));

    super.styleHeader(screen, request);
  }

  abstract int getTitleViewId();

  abstract public static class TitledBuilder<Derivative extends TitledBuilder<Derivative>> extends BuilderSubpageItem.Builder<Derivative> {
    private final TextProvider<? extends String> title;

    protected TitledBuilder(ManagedRequest request) {
      super(request);
      // The action is wrapped as a text provider, so the text is resolved later against a Context
      // in styleHeader.
      this.title = TextProvider.TextProviders.asProvider(request.getAction());
    }

    protected TitledBuilder(Parcel in) {
      super(in);
      this.title = ParcelUtils.readParcelable(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);

      // The title is cast to Parcelable here, so a provider that is not Parcelable throws
      // ClassCastException while it is written.
      ParcelUtils.writeParcelableWithName(out, (Parcelable) title);
    }
  }
}
