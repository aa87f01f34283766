/*
 * Shows an information page with two label lists: four counters with their total, and a date,
 * volume and duration taken from alarm settings. InfoListParams holds these values as parcelable
 * launch parameters, and builds the rows for both lists. onBuilderReady inflates the layout, hides
 * the options row and attaches one adapter per list.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

import app.chart.AbstractChartData;
import app.chart.DatePager;
import app.chart.ManagedRequest;
import app.device3.BaseChannelSettings;
import app.device.StatisticType;
import app.format.IntFormat;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.ui.ActivityLauncher;
import app.ui.list.LabelAdapter;
import app.util.ParcelUtils;
import app.util.PluginScreen;

import de.zentedor.tools.ui.CsLinearLayout;
import de.zentedor.tools.ui.ViewUtil;

import java.util.List;

public final class InfoListFragment extends TitledFragment<InfoListFragment.InfoListParams> {

    public static final class InfoListParams extends TitledFragment.TitledBuilder<InfoListParams> {
        public static final Parcelable.Creator<InfoListParams> CREATOR = new Parcelable.Creator<InfoListParams>() {
            @Override
            public final InfoListParams createFromParcel(Parcel parcel) {
                return new InfoListParams(parcel);
            }

            @Override
            public final InfoListParams[] newArray(int i) {
                return new InfoListParams[i];
            }
        };
        /**
         * The four counts are fixed at construction; they are shown in order and summed into the
         * total row.
         */
        private final int countA;
        private final int countB;
        private final int countC;
        private final int countD;
        /**
         * Must not be null, because writeToParcel calls writeParcel on it without a check.
         */
        private final BaseChannelSettings.AlarmSettings filterState;

        private InfoListParams(Parcel parcel) {
            super(parcel);
            // Fields are read in the same order writeToParcel writes them, after the base
            // builder's data, so both methods must change together.
            this.countA = ParcelUtils.readInt(parcel);
            this.countB = ParcelUtils.readInt(parcel);
            this.countC = ParcelUtils.readInt(parcel);
            this.countD = ParcelUtils.readInt(parcel);
            this.filterState = new BaseChannelSettings.AlarmSettings(parcel);
        }

        public InfoListParams(ManagedRequest managedRequest, int i, int i2, int i3, int i4, BaseChannelSettings.AlarmSettings alarmSettings) {
            super(managedRequest);
            this.countA = i;
            this.countB = i2;
            this.countC = i3;
            this.countD = i4;
            this.filterState = alarmSettings;
        }

        /**
         * The total is the sum of all four counts, so counts 2, 3, 4 and 5 show a total of 14. The plain
         * int sum wraps around if it passes Integer.MAX_VALUE.
         */
        private final int totalCount() {
            return (this.countA + this.countB) + this.countC + this.countD;
        }

        @Override
        protected final Class<? extends BuilderSubpageItem<InfoListParams>> getPageClass() {
            return InfoListFragment.class;
        }

        public final void install(Context context) {
            ActivityLauncher.installInto(this, context);
        }

        @Override
        public final void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            ParcelUtils.writeInt(parcel, this.countA);
            ParcelUtils.writeInt(parcel, this.countB);
            ParcelUtils.writeInt(parcel, this.countC);
            ParcelUtils.writeInt(parcel, this.countD);
            this.filterState.writeParcel(parcel);
        }

        /**
         * Returns five rows: the four counts, then their total, each formatted by the same
         * IntFormat.
         */
        final List<AbstractChartData.ChartLabelPair> buildCounterItems() {
            IntFormat.IntFormatBase intFormat = IntFormat.IntFormatBase.createIntFormat(true);
            return new AbstractChartData.ChartLabelPair.ChartLabelList()
                    .addFormattedRange(StringIds.info_count_first, this.countA, intFormat)
                    .addFormattedRange(StringIds.info_count_second, this.countB, intFormat)
                    .addFormattedRange(StringIds.info_count_third, this.countC, intFormat)
                    .addFormattedRange(StringIds.info_count_fourth, this.countD, intFormat)
                    .addFormattedRange(StringIds.info_count_total, totalCount(), intFormat);
        }

        /**
         * Returns three rows: the period title of the filter's condition, the volume with the
         * stStandard unit resource, and the duration with its unit string.
         */
        final List<AbstractChartData.ChartLabelPair> buildStatusItems() {
            IntFormat.IntFormatBase intFormat = IntFormat.IntFormatBase.createIntFormat(true);
            return new AbstractChartData.ChartLabelPair.ChartLabelList()
                    .addRange(StringIds.info_date, DatePager.getPeriodTitle(this.filterState.getCondition()))
                    .addFormattedRangeWith(StringIds.info_volume, this.filterState.getVolume(), intFormat,
                            StatisticType.stStandard.getResourceId())
                    .addFormattedRangeWith(StringIds.info_duration, this.filterState.getDuration(), intFormat,
                            StringIds.info_duration_unit);
        }
    }

    @Override
    final int getTitleViewId() {
        return ViewIds.info_list_title;
    }

    @Override
    protected final void onBuilderReady(PluginScreen pluginScreen, InfoListParams infoListParams) {
        super.onBuilderReady(pluginScreen, infoListParams);
        setContentLayout(LayoutIds.info_list);
        // The options row is always hidden on this page.
        ViewUtil.setVisible(false, (CsLinearLayout) findViewInActivity(ViewIds.info_list_options));
        RecyclerView recyclerView = (RecyclerView) findViewInActivity(ViewIds.info_list_counters);
        RecyclerView recyclerView2 = (RecyclerView) findViewInActivity(ViewIds.info_list_details);
        // findViewInActivity may return null here, and each list is filled only when its view
        // exists; the rows are rebuilt on every call.
        if (recyclerView != null) {
            recyclerView.setAdapter(new LabelAdapter().setItems(infoListParams.buildCounterItems(), false));
        }
        if (recyclerView2 != null) {
            recyclerView2.setAdapter(new LabelAdapter().setItems(infoListParams.buildStatusItems(), false));
        }
    }
}
