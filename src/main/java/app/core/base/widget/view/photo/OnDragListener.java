/*
 * Callback that GestureHandler calls with each drag step's dx and dy before translating.
 */
package app.core.base.widget.view.photo;

public interface OnDragListener {
    public void  onDrag(float dx, float dy);
}
