/*
 * Callback that receives a View and its drag offsets dx and dy.
 */
package app.core.base.widget.view.photo;

import android.view.View;

public interface OnViewDragListener {

    void onViewDrag(View view, float dx, float dy);
}
