/*
 * Carries a camera display orientation as a final field, set once in the constructor.
 */
package app.core.base.widget.camera;

import photo.core.translate.camera.engine.controls.CameraFacing;
import photo.core.translate.camera.engine.controls.ImageFormat;

public class ViewParams {
    public ViewParams(int sensorWidth, int sensorHeight, int displayOrientation,
            CameraFacing facing, ImageFormat dataFormat) {
        this.displayOrientation = displayOrientation;
    }

    public final int displayOrientation;
}
