/*
 * Wraps a CameraView for the screen: setTorch switches its flash between torch and off, and
 * CameraSourceFrameListener turns the view's callbacks into CameraEventListener calls. A taken
 * picture arrives as its bytes together with a ViewParams built from its width, height, rotation,
 * facing and format. mCamera is lateinit, so it must be assigned before setTorch runs.
 */
package photo.core.translate.source

import app.core.base.widget.camera.ViewParams
import com.cylerex.translate.camera.view.CameraListener
import com.cylerex.translate.camera.view.CameraView
import photo.core.translate.camera.engine.controls.FlashMode
import photo.core.translate.camera.engine.picture.CameraException
import photo.core.translate.camera.engine.picture.PictureResult

/**
 * The camera as the screen uses it: the torch, and the camera's events passed on to eventListener.
 */
class CameraSource {
    lateinit var mCamera: CameraView
    /**
     * Nullable, so events that arrive while no listener is set are dropped.
     */
    var eventListener: CameraEventListener? = null

    fun setTorch(on: Boolean) {
        mCamera.setFlash(if (on) FlashMode.TORCH else FlashMode.OFF)
    }

    /**
     * Inner, so each event reads the outer eventListener as it stands at that moment, not when the
     * listener was made.
     */
    inner class CameraSourceFrameListener : CameraListener {
        override fun onPictureTaken(result: PictureResult) {
            eventListener?.onPicturetaked(
                result.data,
                ViewParams(result.width, result.height, result.rotation, result.facing, result.format)
            )
        }

        override fun onCameraError(exception: CameraException) {
            eventListener?.onPicturetakeFail(exception)
        }

        override fun onFlashChanged(flash: FlashMode) {
            // Maps the flash mode to the listener's codes: TORCH gives 0, and any other mode, not
            // only OFF, gives 1.
            eventListener?.onStatusChange(if (flash == FlashMode.TORCH) 0 else 1)
        }
    }
}
