package app.util3;

import androidx.annotation.NonNull;

import de.zentedor.tools.ui.CsMapView;

/** Обработчик обновления элемента карты CsMapView.
 */
public interface MapViewUpdater {

    /**
     * id names which element of the map view to refresh.
     */
    void updateView(@NonNull CsMapView view, int id);
}
