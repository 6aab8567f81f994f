/*
 * Turns touch events into drag, fling and pinch-scale actions on an image. onTouchEvent follows
 * one active pointer and starts dragging once movement passes the touch slop. Each drag step
 * translates the controller's transform matrix, and releasing a drag fast enough starts a fling.
 * Scale callbacks from the ScaleGestureDetector are forwarded along with focus shifts. The
 * listener must be a PhotoViewController.GestureCallback, because the code casts it to reach the
 * controller's matrix, image view, fling runnable and edge flags. A VelocityTracker lives from
 * ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
 */
package app.core.base.widget.view.photo;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Turns touch events into scale, drag and fling actions on the attached photo view.
 */
public class GestureHandler {
    /**
     * Base for the MOVE deltas; it advances only while dragging, so until the slop is passed dx
     * and dy measure from the down point.
     */
    public float lastX, lastY;
    /**
     * Both are pixel thresholds from ViewConfiguration, already scaled for screen density; the
     * fling minimum is in pixels per second.
     */
    public final float touchSlop, minFlingVelocity;
    public boolean isDragging;
    public VelocityTracker velocityTracker;                     // 滑动速度追踪
    public TransformListener listener;
    public final ScaleGestureDetector scaleDetector;
    /**
     * An id of -1 means no active pointer; the index is recomputed at the end of every event and
     * used by getActiveX and getActiveY on the next one.
     */
    public int activePointerId = -1, activePointerIndex = 0;

    public GestureHandler(Context context, TransformListener listener) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();        // (1)  最小滑动速度
        touchSlop = configuration.getScaledTouchSlop();                          // (1)  最小滑动距离

        this.listener = listener;

        // lastFocusX and lastFocusY are reset in onScaleBegin, so the first onScale reports the
        // focus shift from where the pinch started.
        ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
            private float lastFocusX;
            private float lastFocusY = 0;
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                // Returning false leaves the event unconsumed, so the detector keeps accumulating
                // scale relative to the last accepted event instead of reporting a broken factor.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }

                // The callback gets the factor, the focus point and the focus shift since the last
                // call; for example a focus moving from x 100 to 104 reports a shift of 4.
                if (scaleFactor >= 0) {
                    ((PhotoViewController.GestureCallback) GestureHandler.this.listener).onScale(scaleFactor,
                            detector.getFocusX(), detector.getFocusY(),
                            detector.getFocusX() - lastFocusX,
                            detector.getFocusY() - lastFocusY);
                    lastFocusX = detector.getFocusX();
                    lastFocusY = detector.getFocusY();
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        scaleDetector = new ScaleGestureDetector(context, scaleGestureListener);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Masking strips the pointer index bits, so ACTION_POINTER_UP matches whichever finger
        // lifts.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            // 第一个触摸点落下时
            case MotionEvent.ACTION_DOWN:                             // (1)  一个触摸点事件开始
                activePointerId = ev.getPointerId(0);                 // (1)  当前处理的触摸点id

                velocityTracker = VelocityTracker.obtain();           // (1)  速度追踪器
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);                  // (1)  向追踪器添加 ev 记录
                }

                lastX = getActiveX(ev);                               // (1)  上次触摸点 x
                lastY = getActiveY(ev);                               // (1)  上次触摸点 y
                // Each new gesture must cross the touch slop again before it drags.
                isDragging = false;                                   // (2)  触摸状态
                break;

            // 当前活动的某个触摸点放手时
            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;     // (1)  当前触摸点声明无效

                // Only a completed drag can fling, so a tap's release never starts one.
                if (isDragging && velocityTracker != null) {
                    lastX = getActiveX(ev);                           // (1)  当前触摸点 x
                    lastY = getActiveY(ev);                           // (1)  当前触摸点 y
                    velocityTracker.addMovement(ev);                  // (1)  向追踪器添加 ev 记录
                    // Units of 1000 give pixels per second, the same unit as minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);               // (1)  计算期间速度，便于后续计算滑动速度

                    final float vX = velocityTracker.getXVelocity(),            // (1)  每秒 X 方向的速度(px/s)
                            vY = velocityTracker.getYVelocity();                // (1)  每秒 Y 方向的速度(px/s)

                    // A fling starts when either axis alone is fast enough.
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                        // start a fresh fling inside the bounds of the displayed image
                        PhotoViewController controller = ((PhotoViewController.GestureCallback) listener).controller;
                        controller.flingRunnable = controller.new FlingRunnable(controller.imageView.getContext());
                        PhotoViewController.FlingRunnable flingRunnable = controller.flingRunnable;
                        int viewWidth = controller.getImageViewWidth(controller.imageView);
                        int viewHeight = controller.getImageViewHeight(controller.imageView);
                        // Velocities are negated because the scroller works in offsets into the
                        // image (startX is -rect.left). A rightward fling moves the image right,
                        // raising rect.left and lowering the offset.
                        int velocityX = (int) -vX;
                        int velocityY = (int) -vY;
                        RectF rect = flingRunnable.controller.getDisplayRect();
                        if (rect != null) {
                            int startX = Math.round(-rect.left);
                            int minX, maxX;
                            // When the image is wider than the view, the offset may range from 0
                            // to the overflow; otherwise it is pinned to its start. Example: a
                            // 1500 px image in a 1000 px view with left -200 gives startX 200 and
                            // a range of 0 to 500.
                            if (viewWidth < rect.width()) {
                                minX = 0;
                                maxX = Math.round(rect.width() - viewWidth);
                            } else {
                                minX = maxX = startX;
                            }
                            int startY = Math.round(-rect.top);
                            int minY, maxY;
                            if (viewHeight < rect.height()) {
                                minY = 0;
                                maxY = Math.round(rect.height() - viewHeight);
                            } else {
                                minY = maxY = startY;
                            }
                            flingRunnable.currentX = startX;
                            flingRunnable.currentY = startY;
                            // no room to scroll: skip the fling
                            if (startX != maxX || startY != maxY) {
                                flingRunnable.scroller.fling(startX, startY, velocityX, velocityY,
                                        minX, maxX, minY, maxY, 0, 0);
                            }
                        }
                        // The runnable is posted whenever the velocity test passes, even if the
                        // rect was null or the fling was skipped.
                        controller.imageView.post(controller.flingRunnable);
                    }
                }

                // The tracker is released after every UP whether or not a fling started, and
                // nulled so later checks skip it.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            // 存在手指（触摸点）移动时
            case MotionEvent.ACTION_MOVE: {
                /*获取当前活动点（触摸点）的相对现实器的坐标*/
                float x = getActiveX(ev), y = getActiveY(ev);
                float dx = x - lastX,                                      // (1)  此时间段的 x 变化量
                        dy = y - lastY;                                    // (1)  此时间段的 y 变化量

                // Dragging starts once the straight-line distance reaches touchSlop; for example
                // dx 6 and dy 8 give 10, which starts a drag with a slop of 8.
                if (!isDragging) {
                    isDragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }

                if (isDragging)
                {
                    PhotoViewController controller = ((PhotoViewController.GestureCallback) listener).controller;
                    // While a pinch is in progress the image is not translated, but lastX and
                    // lastY still advance below, so no jump follows when the pinch ends.
                    if(!controller.gestureHandler.scaleDetector.isInProgress()) // 多指线程不拖动图片
                    {
                        OnDragListener onDragListener = controller.onDragListener;
                        if (onDragListener != null) {onDragListener.onDrag(dx, dy);}
                        // The step is posted onto transformMatrix, and updateDisplayMatrix is then
                        // called to show it.
                        controller.transformMatrix.postTranslate(dx, dy);
                        controller.updateDisplayMatrix();
                        ViewParent parent = controller.imageView.getParent();
                        // The parent may take the gesture only when interception is allowed, no
                        // pinch is running and it is not blocked; otherwise the parent is told not
                        // to intercept.
                        if (
                                controller.allowParentIntercept &&
                                        !controller.gestureHandler.scaleDetector.isInProgress() &&
                                        !controller.blockParentIntercept) {
                            int horizontalEdge = controller.horizontalEdge;
                            int verticalEdge = controller.verticalEdge;

                            // let the parent intercept when the drag direction allows it at the edge
                            if ((horizontalEdge == 2 || (horizontalEdge == 0 && dx >= 1f) ||
                                    (horizontalEdge == 1 && dx <= -1f) ||
                                    (verticalEdge == 0 && dy >= 1f) || (verticalEdge == 1 && dy <= -1f)) && parent != null) {
                                parent.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        else if ( parent != null ){
                            //开启滑动冲突
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }

                    lastX = x;
                    lastY = y;
                    // The tracker records moves only once dragging, together with the down and up
                    // events.
                    if (velocityTracker != null) {velocityTracker.addMovement(ev);}   // 添加触摸事件。
                }
            }
            break;

            // Cancel drops the pointer and tracker without any fling.
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The lifting finger's index is packed into the action bits.
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
            default:
                break;
        }

        // Indices shift as pointers come and go, so the index is looked up from the id each time,
        // using pointer id 0 when no pointer is active.
        activePointerIndex = ev.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        return true;
    }

    /**
     * Get active pointer's x-axis corresponding position relative to view.
     */
    public final float getActiveX(MotionEvent event) {
        // If the stored index is not valid for this event, for example -1 from findPointerIndex,
        // the first pointer's coordinate is used instead.
        try {
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    /**
     * Get active pointer's y-axis corresponding position relative to view.
     */
    public final float getActiveY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }
}
