/*
 * Callback for a fling between two motion events, with velocities on each axis.
 */
package app.core.base.widget.view.photo;

import android.view.MotionEvent;

public interface OnFlingListener {

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
