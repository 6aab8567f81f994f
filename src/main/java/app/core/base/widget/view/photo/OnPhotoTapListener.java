/*
 * Callback interface that passes the tapped ImageView through onPhotoTap.
 */
package app.core.base.widget.view.photo;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    void onPhotoTap(ImageView view);
}
