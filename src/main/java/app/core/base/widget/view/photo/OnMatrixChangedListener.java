/*
 * Callback interface that passes one RectF through onMatrixChanged.
 */
package app.core.base.widget.view.photo;

import android.graphics.RectF;

public interface OnMatrixChangedListener {

    void onMatrixChanged(RectF rect);
}
