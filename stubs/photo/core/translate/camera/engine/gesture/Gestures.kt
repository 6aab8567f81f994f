// Stand-in for the camera library's gesture options: which touch gesture on the preview does what.
package photo.core.translate.camera.engine.gesture

enum class GestureType { TAP, LONG_TAP, PINCH }

enum class GestureAction { NONE, AUTO_FOCUS, TAKE_PICTURE, ZOOM }
