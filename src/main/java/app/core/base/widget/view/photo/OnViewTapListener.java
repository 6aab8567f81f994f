/*
 * Callback that receives the tapped ImageView and the tap's x and y.
 */
package app.core.base.widget.view.photo;

import android.widget.ImageView;

public interface OnViewTapListener {

    void onViewTap(ImageView view, float x, float y);
}
