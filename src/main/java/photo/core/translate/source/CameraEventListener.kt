package photo.core.translate.source

import app.core.base.widget.camera.ViewParams

interface CameraEventListener {
    fun onPicturetaked(data: ByteArray, metadata: ViewParams)

    fun onPicturetakeFail(exception: Exception)

    /** 0: the torch went on, 1: it went off. */
    fun onStatusChange(state: Int)
}
