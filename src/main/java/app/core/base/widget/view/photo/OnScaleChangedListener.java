/*
 * Callback that receives a scale factor and the focus point's coordinates.
 */
package app.core.base.widget.view.photo;

public interface OnScaleChangedListener {

    void onScaleChanged(float scaleFactor, float focusX, float focusY);
}
