package app.core.base.widget.camera;

import app.core.base.camera.engine.options.CameraFacing;
import app.core.base.camera.engine.options.ImageFormat;

public class ViewParams {
    public ViewParams(int sensorWidth, int sensorHeight, int displayOrientation,
            CameraFacing facing, ImageFormat dataFormat) {
        value = displayOrientation;
    }

    /**
     * Holds only the displayOrientation passed to the constructor.
     */
    public final int value;
}
