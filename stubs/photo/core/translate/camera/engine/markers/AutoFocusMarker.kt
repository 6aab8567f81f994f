// Stand-in for the camera library's focus marker: the stand-in camera has no lens to focus, so it only holds the
// point of the last focus request.
package photo.core.translate.camera.engine.markers

import android.graphics.PointF

class AutoFocusMarker {
    var lastFocus: PointF? = null
}
