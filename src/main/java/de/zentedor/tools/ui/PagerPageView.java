package de.zentedor.tools.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.listing.WheelDateAdapter;
import app.listing.WheelTextAdapter.ItemSelectListener;
import app.picker.PickerColumn;

/**
 * Viewholder for a pager page.
 */
public final class PagerPageView {

  private final Context context;

  /**
   * The pager in this page
   */
  private final ZeroDateWidget pager;

  /**
   * The view holding all items of the page.
   */
  private final View rootView;

  /**
   * The title of the page.
   */
  private final TextView titleView;

  /**
   * Container for the wheel date widget.
   */
  private final FrameLayout container;

  /**
   * Creates the page and its content.
   * 
   * @param context to be used
   * @param inflater to be used for inflating the underlying view
   * @param mockedListener the item select listener.
   * @param layoutId used for creating the rootView
   * @param textViewId used to find a view for the title
   * @param containerId used to find a container for our custom view
   * @param mode passed to the date widget
   * @param wheelLengthId passed to the date widget
   * @param column the column this acts as data model
   */
  PagerPageView(Context context,
      LayoutInflater inflater,
      ItemSelectListener mockedListener,
      int layoutId,
      int textViewId,
      int containerId,
      int mode,
      int wheelLengthId,
      PickerColumn column) {

    // Inflated with a null parent, so the layout's root gets no parent layout params; the page is
    // attached to a parent later, by whoever owns it.
    this(context, mockedListener, inflater.inflate(layoutId, null), textViewId, containerId, mode, wheelLengthId, column);

  }

  /**
   * Creates the page and its content. Uses an existing rootview.
   * 
   * @param context to be used
   * @param mockedListener the item select listener.
   * @param rootView acting as container view for all items of this page.
   * @param textViewId used to find a view for the title
   * @param containerId used to find a container for our custom view
   * @param mode passed to the date widget
   * @param wheelLengthId passed to the date widget
   * @param column the column this acts as data model
   */
  private PagerPageView(Context context,
      ItemSelectListener mockedListener,
      View rootView,
      int textViewId,
      int containerId,
      int mode,
      int wheelLengthId,
      PickerColumn column) {
    this.context = context;
    this.rootView = rootView;

    // The root view must contain a TextView with textViewId and a FrameLayout with containerId;
    // otherwise the cast fails or the field is null and the next call throws.
    this.titleView = ((TextView) rootView.findViewById(textViewId));
    this.titleView.setText(column.getOptions().getText(context));
    this.container = ((FrameLayout) rootView.findViewById(containerId));
    this.pager = new ZeroDateWidget(context, mode, wheelLengthId);
    // The widget is created and attached here, so every page owns exactly one date widget inside
    // its container.
    this.container.addView(pager);

    this.pager.setVisibleItems(2);
    ViewUtils.setBackgroundColor(android.R.color.transparent, rootView);

    // The params are only changed in place, not set again with setLayoutParams, so they take
    // effect at the next layout pass. They are null if the container has no parent.
    final ViewGroup.LayoutParams layoutParams = this.container.getLayoutParams();
    layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
    layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;

    // Runs last, when the widget is already in the container and its version is set, so the
    // adapter binds to a fully set up widget.
    this.bindController(mockedListener, column);
  }

  /**
   * Gets the index of the current selected page.
   * 
   * @return -1 if there is not current page, an index from 0 - n otherwise.
   */
  public int getCurrentPage() {
    // The pager field is final and always assigned in the constructor, so in practice this returns
    // the widget's current item.
    return (this.pager != null) ? this.pager.getCurrentItem() : -1;
  }

  /**
   * Binds a controller to the date widget of this page.
   * 
   * @param mockedListener
   *    to be used for notifying about the selection of new values.
   * @param model
   *    the column acting as data model.
   */
  public void bindController(ItemSelectListener mockedListener, PickerColumn model) {
    // The adapter is not kept here; each call creates and binds another one.
    new WheelDateAdapter(context, pager, mockedListener, model);
  }

  /**
   * Gets the rootview of this page.
   * 
   * @return the view.
   */
  public View getRootView() {
    return rootView;
  }

  /**
   * Gets the container of this page which holds the date widget.
   * 
   * @return the viewgroup.
   */
  protected FrameLayout getContainer() {
    return container;
  }

}
