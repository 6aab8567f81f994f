// Stand-in for the camera library's engine options (the camera device is not here): the values that the app passes
// to CameraView and reads back from its pictures.
package photo.core.translate.camera.engine.controls

enum class CameraEngine { CAMERA1, CAMERA2 }

enum class PreviewType { SURFACE, TEXTURE, GL_SURFACE }

enum class GridMode { OFF, DRAW_3X3 }

/** TORCH keeps the light on; the others only concern the flash of a picture. */
enum class FlashMode { OFF, ON, AUTO, TORCH }

enum class AudioMode { OFF, ON }

enum class CameraFacing { BACK, FRONT }

enum class CameraMode { PICTURE, VIDEO }

enum class ImageFormat { JPEG, DNG }
