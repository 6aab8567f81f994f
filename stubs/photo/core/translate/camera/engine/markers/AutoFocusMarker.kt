// Stand-in for the camera library's focus marker, drawn where the preview focuses: the stand-in camera has no lens
// to focus and draws none.
package photo.core.translate.camera.engine.markers

class AutoFocusMarker
