// Stand-in for the camera library's picture types: the options of a capture and the picture that it delivers.
package photo.core.translate.camera.engine.picture

import photo.core.translate.camera.engine.controls.CameraFacing
import photo.core.translate.camera.engine.controls.ImageFormat

class PictureOptions(val format: ImageFormat = ImageFormat.JPEG)

/** The encoded picture; rotation is the clockwise turn that shows it upright. */
class PictureResult(
    val data: ByteArray,
    val width: Int,
    val height: Int,
    val rotation: Int,
    val facing: CameraFacing,
    val format: ImageFormat
)

class CameraException(message: String, cause: Throwable? = null) : Exception(message, cause)
