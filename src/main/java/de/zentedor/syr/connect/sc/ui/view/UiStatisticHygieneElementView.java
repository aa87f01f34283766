/*
 * Panel showing two sets of hygiene statistics side by side, a full column fed by the first
 * Measurements argument and a water column fed by the second. The constructor reads an activated
 * attribute, looks up every value view once and applies the initial activated state. bindValues
 * then fills all values, sets the activated state from the selection and switches between the
 * value layout and the range indicator layout. Each lookup may yield null and every write checks
 * for it, so a layout lacking some field still binds.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.ThreadSafeContextProvider;
import app.catalog.Measurements;
import app.text2.SensorInfo;
import app.util.Assertions;
import app.util2.StringUtils;

import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ViewUtils;

import resources2.LayoutIds;
import resources2.StringIds;
import app.res.StyleableIds;
import res.ViewIds;

public final class UiStatisticHygieneElementView extends InflatingLayout {

	private static final int[] ATTRIBUTES = StyleableIds.UiStatisticHygieneElementView;

	/**
	 * The range text is scale and ratio, each converted to the current volume unit and formatted
	 * with zero fraction digits, joined with " / "; the node is only read when the view exists.
	 */
	private static final void setRangeValue(ThreadSafeContextProvider owner, CsTextView view, Measurements node) {
		if (view != null) {
			SensorInfo info = SensorInfo.of(owner);
			view.setUnit(info.getVolumeUnit());
			view.setValue(StringUtils.join(" / ", StringUtils.formatDouble(info.convert(node.getScale()), 0), StringUtils.formatDouble(info.convert(node.getRatio()), 0)));
		}
	}

	private LinearLayout valueLayout = null;
	private LinearLayout indicatorLayout = null;

	private CsTextView valueFullView = null;
	private CsTextView valueWaterView = null;

	private CsTextView rangeFullView = null;
	private CsTextView rangeWaterView = null;

	private CsTextView minFullView = null;
	private CsTextView minWaterView = null;

	private CsTextView maxFullView = null;
	private CsTextView maxWaterView = null;

	private CsTextView avgFullView = null;
	private CsTextView avgWaterView = null;

	private CsTextView cntFullView = null;
	private CsTextView cntWaterView = null;

	private TextView titleView = null;
	private TextView hintView = null;

	public UiStatisticHygieneElementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readLayoutAttributes(obtainOwnStyledArray(attrs, ATTRIBUTES));
	}

	private final void readLayoutAttributes(TypedArray a) {
		boolean focused = false;
		// Only the activated attribute is read; it stays false when absent, and the array is
		// recycled in finally before the view lookups run.
		if (a != null) try {
			int idCount = a.getIndexCount();
			for (int i = 0; i < idCount; ++i) {
				int attr = a.getIndex(i);
				if (attr == StyleableIds.UiStatisticHygieneElementView_activated) {
					focused = a.getBoolean(attr, focused);
				} else if (Assertions.ENABLED)
					Assertions.expectNotSame(this, "Unhandled Index: " + attr);
			}
		} finally {
			a.recycle();
		}

		this.valueLayout = findViewById(ViewIds.hygiene_value_layout);
		this.indicatorLayout = findViewById(ViewIds.hygiene_indicator_layout);

		this.titleView = findViewById(ViewIds.hygiene_title);
		this.hintView = findViewById(ViewIds.hygiene_hint);

		this.valueFullView = findViewById(ViewIds.hygiene_value_full);
		this.valueWaterView = findViewById(ViewIds.hygiene_value_water);

		this.minFullView = findViewById(ViewIds.hygiene_min_full);
		this.minWaterView = findViewById(ViewIds.hygiene_min_water);

		this.maxFullView = findViewById(ViewIds.hygiene_max_full);
		this.maxWaterView = findViewById(ViewIds.hygiene_max_water);

		this.avgFullView = findViewById(ViewIds.hygiene_avg_full);
		this.avgWaterView = findViewById(ViewIds.hygiene_avg_water);

		this.cntFullView = findViewById(ViewIds.hygiene_cnt_full);
		this.cntWaterView = findViewById(ViewIds.hygiene_cnt_water);

		this.rangeFullView = findViewById(ViewIds.hygiene_range_full);
		this.rangeWaterView = findViewById(ViewIds.hygiene_range_water);

		// The XML state applies until bindValues replaces it with isSelected.
		setActivated(focused);
	}

	@Override
	protected final int getLayoutId() {
		return LayoutIds.ui_statistic_hygiene_element_view;
	}

	/**
	 * Each node is dereferenced only for views that exist, so a node may be null only if all its
	 * views are missing.
	 */
	public final void bindValues(Measurements node1, Measurements node2, boolean showRange, boolean isSelected) {
		setActivated(isSelected);

		// The headline value comes from getSpan with the current mode flag.
		if (this.valueFullView != null)
			this.valueFullView.setValue(node1.getSpan(showRange));
		if (this.valueWaterView != null)
			this.valueWaterView.setValue(node2.getSpan(showRange));

		// Min views read getStartY, max views getStartX, avg views getRotation and count views
		// getEndY.
		if (this.minFullView != null)
			this.minFullView.setValue(node1.getStartY());
		if (this.minWaterView != null)
			this.minWaterView.setValue(node2.getStartY());

		if (this.maxFullView != null)
			this.maxFullView.setValue(node1.getStartX());
		if (this.maxWaterView != null)
			this.maxWaterView.setValue(node2.getStartX());

		if (this.avgFullView != null)
			this.avgFullView.setValue(node1.getRotation());
		if (this.avgWaterView != null)
			this.avgWaterView.setValue(node2.getRotation());

		if (this.cntFullView != null)
			this.cntFullView.setValue(node1.getEndY());
		if (this.cntWaterView != null)
			this.cntWaterView.setValue(node2.getEndY());

		setRangeValue(this, this.rangeFullView, node1);
		setRangeValue(this, this.rangeWaterView, node2);

		// Switches between the indicator and value layouts by showRange; the title is hidden
		// whenever showRange is false.
		ViewUtils.showOneOf(showRange, this.indicatorLayout, this.valueLayout);
		ViewUtils.setHidden(!showRange, this.titleView);
		// Range mode wins: showRange true gives the range hint whatever isSelected is, otherwise
		// the selected or unselected hint is used.
		ViewUtils.setTextResource(this.hintView, showRange ? StringIds.hygiene_hint_range : (isSelected ? StringIds.hygiene_hint_selected : StringIds.hygiene_hint_unselected));

	}

}
