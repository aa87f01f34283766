/*
 * Shows a titled screen with info, call, edit and delete views for a BaseChartItem device.
 * onPreBind finds the views and routes their clicks to onClick; applyDevice binds the delete view
 * through bindFeatureView and toggles the other three together. Edit opens ItemDetailFragment for
 * the same request, and delete shows a code dialog with a fixed message.
 */
package app.ui.screens;

import android.view.View;
import android.widget.TextView;

import app.chart.ChartItems.BaseChartItem;
import app.chart.ManagedRequest;
import app.device4.DeviceView;
import app.util.PluginScreen;

import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.ViewUtil;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class InfoButtonScreen extends ScreenFragment<ScreenFragment.ScreenArgs<ManagedRequest>, BaseChartItem<?>>
        implements View.OnClickListener {

    /**
     * With z true, the request goes straight to an ItemDetailFragment.DetailArgs built with a true
     * flag, bypassing this screen; otherwise the method returns arguments for InfoButtonScreen
     * itself.
     */
    public static final ManagedRequest.RequestListener createState(ManagedRequest managedRequest, boolean z) {
        if (z) {
            return new ItemDetailFragment.DetailArgs(managedRequest, true);
        }
        return new ScreenArgs(managedRequest, InfoButtonScreen.class);
    }

    private UiInfoableButtonView infoButton;
    private TextView callButton;
    private TextView editButton;
    private TextView deleteButton;

    /**
     * Builds detail arguments from the current request (args.connection) and hands them to
     * runAction.
     */
    private final void navigateToDetail() {
        ScreenArgs<ManagedRequest> args = getBuilder();
        ItemDetailFragment.DetailArgs detailArgs = new ItemDetailFragment.DetailArgs(args.connection);
        runAction(detailArgs);
    }

    @Override
    final int getRequestCode2() {
        return 1;
    }

    @Override
    public final void onClick(View view) {
        if (view != null) {
            BaseChartItem<?> item = getDevice();
            // The info and call buttons have no tap action here
            if ((view != infoButton || item == null) && (view != callButton || item == null)) {
                if (view == editButton)
                    navigateToDetail();
                else if (view == deleteButton)
                    showCodeDialog(StringIds.info_button_delete_message);
            }
        }
    }

    @Override
    final BaseChartItem<?> createDevice(DeviceView deviceView) {
        // Any other device view yields null, so getDevice() is null for this screen.
        if (deviceView instanceof BaseChartItem)
            return (BaseChartItem) deviceView;
        return null;
    }

    @Override
    protected final void onPreBind(PluginScreen pluginScreen, ScreenArgs<ManagedRequest> screenArgs) {
        super.onPreBind(pluginScreen, screenArgs);
        setContentLayout(LayoutIds.info_button_screen);
        TextView textView = (TextView) findViewInActivity(ViewIds.info_button_title);
        this.infoButton = (UiInfoableButtonView) findViewInActivity(ViewIds.info_button_info);
        this.callButton = (TextView) findViewInActivity(ViewIds.info_button_call);
        this.editButton = (TextView) findViewInActivity(ViewIds.info_button_edit);
        this.deleteButton = (TextView) findViewInActivity(ViewIds.info_button_delete);
        ViewUtil.setTextSafe(textView, screenArgs.connection.getTitleFor(this));
        ViewUtil.setClickListeners(this, this.infoButton, this.callButton, this.editButton, this.deleteButton);
    }

    @Override
    final void applyDevice(BaseChartItem<?> baseChartItem, boolean z) {
        // The delete view goes through bindFeatureView with the item and the enabled flag, instead
        // of the plain setEnabled used for the other three views.
        bindFeatureView(this.deleteButton, baseChartItem, z);
        ViewUtil.setEnabled(z, this.infoButton, this.callButton, this.editButton);
    }
}
