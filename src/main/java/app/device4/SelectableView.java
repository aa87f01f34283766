package app.device4;

import app.chart.ScheduleHelper;

/**
 * A device view that is also a tree item and exposes its current state.
 */
public interface SelectableView<E extends ScheduleHelper.BaseDeviceState> extends DeviceView, TreeItem {
   E getSelected();

   /**
    * The state of the optional feature the device offers next to its values, or null.
    */
   Object getFeatureState();
}
