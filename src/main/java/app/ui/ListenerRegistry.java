/*
 * Registers and unregisters a CameraPreview through a matching pair of add and remove calls.
 */
package app.ui;

import de.zentedor.tools.ui.CameraPreview;

public interface ListenerRegistry {
    void addListener(CameraPreview preview);

    void removeListener(CameraPreview preview);
}
