// Stand-in for the camera library's listener: what the stand-in camera reports.
package com.cylerex.translate.camera.view;

import photo.core.translate.camera.engine.controls.FlashMode;
import photo.core.translate.camera.engine.picture.CameraException;
import photo.core.translate.camera.engine.picture.PictureResult;

public interface CameraListener {
    void onPictureTaken(PictureResult result);

    void onCameraError(CameraException exception);

    /** The flash setting changed, by the app or by the camera itself. */
    void onFlashChanged(FlashMode flash);
}
