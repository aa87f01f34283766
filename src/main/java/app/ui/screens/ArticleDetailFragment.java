/*
 * Loads a device configuration and a layout for the screen's request, then shows the layout as a
 * list. onPreBind inflates the views, restores any loader kept under STATE_ID and switches the
 * subpage into its loading state. applyDevice creates the loader only when none was restored and
 * passes it to the subpage layout. The layout's callback hands the finished pair to onItem, which
 * fills the header title and installs a SettingsAdapter built from the layout and the device
 * configuration.
 */
package app.ui.screens;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.TaskException;
import dordetia.ApiCaller;
import dordetia.RequestFactory;
import app.chart.ManagedRequest;
import app.device3.UiConfig;
import app.device4.DeviceView;
import app.util3.ItemConsumer;
import app.loader.AttributedTask;
import resources2.LayoutIds;
import res.ViewIds;
import app.settings.SettingsProvider;
import app.ui.adapter.SettingsAdapter;
import app.util.AppContext;
import app.util.Pair3;
import app.util.PluginScreen;
import app.util2.StringUtils;

import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.CsRecyclerViewHeaderFooterContainer;
import de.zentedor.tools.ui.LoadingLayout;
import de.zentedor.tools.ui.ViewUtil;

import execution.Operation;

import report.layout.Layout2;

/**
 * Screen showing the layout loaded for a {@link ManagedRequest}.
 */
public final class ArticleDetailFragment
        extends ScreenFragment<ScreenFragment.ScreenArgs<ManagedRequest>, DeviceView> implements ItemConsumer.ItemHandler<Pair3<UiConfig, Layout2.LayoutBuilder>>
{
    /**
     * Key under which the loader request is attached in applyDevice and read back from prefs in
     * onPreBind.
     */
    private static final int STATE_ID = ViewIds.key_primary;
    
    private TextView titleView = null;
    private RecyclerView recyclerView;
    private UiSubpageLayout subpageLayout;
    
    /**
     * Stays null until it is restored in onPreBind or created in applyDevice. While it is
     * non-null, later applyDevice calls reuse it instead of building another request.
     */
    private RequestFactory.Request<?, Pair3<UiConfig, Layout2.LayoutBuilder>> loaderHolder = null;
    
    /**
     * The attributes pair carries the context first and the operation that produces the layout
     * second. The task's result pairs the device configuration with that layout.
     */
    private static final class DetailLoader extends AttributedTask<ApiCaller, Pair3<UiConfig, Layout2.LayoutBuilder>, Pair3<AppContext, Operation<ApiCaller, AppContext, Layout2.LayoutBuilder>>>
    {
        DetailLoader(final Pair3<AppContext, Operation<ApiCaller, AppContext, Layout2.LayoutBuilder>> attributes)
        {
            super(attributes);
        }
        
        @Override
        protected final Pair3<UiConfig, Layout2.LayoutBuilder> produceWith(final ApiCaller caller, final Pair3<AppContext, Operation<ApiCaller, AppContext, Layout2.LayoutBuilder>> attributes)
                throws InterruptedException, TaskException
        {
            final UiConfig deviceInfo = SettingsProvider.createDeviceCache(attributes.first);
            
            ApiCaller.Guard.check(caller);
            // Runs the operation taken from the request's wrapper function with the caller and the
            // context. This happens only after the guard check on the caller has returned.
            final Layout2.LayoutBuilder layout = attributes.second.execute(caller, attributes.first);
            
            return new Pair3<UiConfig, Layout2.LayoutBuilder>(deviceInfo, layout);
        }
    }
    
    public static final ScreenArgs<?> newDescriptor(
        final ManagedRequest loader)
    {
        return new ScreenArgs<ManagedRequest>(loader, ArticleDetailFragment.class);
    }

    @Override
    final void applyDevice(final DeviceView item, final boolean startup)
    {
        // A request restored from prefs is reused here, so a pending load is not started a second
        // time.
        if(this.loaderHolder == null)
        {
            this.loaderHolder =
                attachFragment(
                    STATE_ID,
                    RequestFactory.Request.ofFunction(
                        new DetailLoader(
                            new Pair3<AppContext, Operation<ApiCaller, AppContext, Layout2.LayoutBuilder>>(
                                this.getThreadSafeContext(),
                                getBuilder().connection.getWrapperFunction()
                            )
                        )
                    )
                );
        }
        
        // Each call hands the same request to the subpage layout. The callback is bound to this
        // screen, so a finished load arrives at onItem.
        this.subpageLayout.loadContent(this.loaderHolder, new LoadingLayout.LoadTaskCallback<Pair3<UiConfig, Layout2.LayoutBuilder>>(this));
    }
    
    @Override
    protected final void onPreBind(final PluginScreen prefs, final ScreenArgs<ManagedRequest> descriptor)
    {
        super.onPreBind(prefs, descriptor);
        // A null prefs leaves no saved request, so applyDevice will create one.
        this.loaderHolder = prefs != null ? prefs.getItem(STATE_ID) : null;
        
        this.setContentLayout(LayoutIds.screen_detail);
        this.subpageLayout = this.findViewByClass(UiSubpageLayout.class);
        // The loading title is a view in the activity. The header title lives inside the
        // header/footer container and is filled only once the result has arrived.
        final TextView loadingTitle = this.findViewInActivityChecked(ViewIds.detail_title);
        this.titleView = CsRecyclerViewHeaderFooterContainer.findViewCast((CsRecyclerViewHeaderFooterContainer) this.findViewInActivityChecked(ViewIds.detail_container), ViewIds.detail_header_title);
        this.recyclerView = this.findViewInActivityChecked(ViewIds.detail_list);
        
        ViewUtil.setTextSafe(loadingTitle, descriptor.connection.getTitleFor(this));
        // The loading state stays on until the layout delivers the loader result.
        this.subpageLayout.setLoading(true);
    }
    
    @Override
    public final void onItem(final Pair3<UiConfig, Layout2.LayoutBuilder> content)
    {
        final Layout2.LayoutBuilder layout = content.second;
        
        final String title = layout.getTitle();
        // The header title is shown only when isNotEmpty accepts the layout's title, and is hidden
        // otherwise.
        ViewUtil.setVisible(this.titleView, StringUtils.isNotEmpty(title));
        ViewUtil.setTextSafe(this.titleView, title);
        
        // Each delivered result replaces the list adapter with a new one over that layout and
        // device configuration.
        this.recyclerView.setAdapter(new SettingsAdapter(layout, content.first));
    }

    @Override
    protected final boolean isLoadRequired()
    {
        return false;
    }

    @Override
    final int getRequestCode2()
    {
        return 1;
    }

    @Override
    final DeviceView createDevice(final DeviceView device)
    {
        // Passes the device through unchanged, so every DeviceView is accepted.
        return device;
    }
}
