package app.core.base.widget.view.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Zoom and pan of a photo view: fits the picture in the view (baseMatrix), applies the user's zoom and pan
 * (transformMatrix) after it within bounds, and feeds the view's touches to GestureHandler and taps to the listener.
 */
public class PhotoViewController implements View.OnTouchListener {
    public static final float MIN_SCALE = 1f, MAX_SCALE = 4f;

    public final ImageView imageView;
    public final GestureHandler gestureHandler;
    public final GestureDetector tapDetector;
    public final Matrix baseMatrix = new Matrix();
    public final Matrix transformMatrix = new Matrix();
    /** What the view shows: baseMatrix then transformMatrix, or a matrix given to setDisplayMatrix. */
    public final Matrix displayMatrix = new Matrix();
    public FlingRunnable flingRunnable;
    public OnDragListener onDragListener;
    public OnMatrixChangedListener onMatrixChangedListener;
    public OnViewTapListener onViewTapListener;
    public boolean allowParentIntercept = true, blockParentIntercept;
    /** Where the picture stands on each axis: 0 at the left (top) edge, 1 at the right (bottom), 2 both, -1 neither. */
    public int horizontalEdge = 2, verticalEdge = 2;

    public PhotoViewController(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        gestureHandler = new GestureHandler(imageView.getContext(), new GestureCallback(this));
        tapDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoViewController.this.imageView, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public static class GestureCallback implements TransformListener {
        public final PhotoViewController controller;

        public GestureCallback(PhotoViewController controller) {
            this.controller = controller;
        }

        /** Scales about the focus, keeping the scale between MIN_SCALE and MAX_SCALE, and pans by dx, dy. */
        public void onScale(float scaleFactor, float focusX, float focusY, float dx, float dy) {
            float scale = controller.getScale();
            float factor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor)) / scale;
            controller.transformMatrix.postScale(factor, factor, focusX, focusY);
            controller.transformMatrix.postTranslate(dx, dy);
            controller.updateDisplayMatrix();
        }
    }

    public class FlingRunnable implements Runnable {
        public final OverScroller scroller;
        public final PhotoViewController controller = PhotoViewController.this;
        public int currentX, currentY;

        public FlingRunnable(Context context) {
            scroller = new OverScroller(context);
        }

        @Override
        public void run() {
            if (flingRunnable != this || !scroller.computeScrollOffset()) return;
            int newX = scroller.getCurrX(), newY = scroller.getCurrY();
            transformMatrix.postTranslate(currentX - newX, currentY - newY);
            updateDisplayMatrix();
            currentX = newX;
            currentY = newY;
            imageView.postOnAnimation(this);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        if (imageView.getDrawable() == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = view.getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
            if (flingRunnable != null) flingRunnable.scroller.forceFinished(true);
        }
        gestureHandler.scaleDetector.onTouchEvent(ev);
        gestureHandler.onTouchEvent(ev);
        tapDetector.onTouchEvent(ev);
        return true;
    }

    public float getScale() {
        float[] values = new float[9];
        transformMatrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public int getImageViewWidth(ImageView view) {
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    public int getImageViewHeight(ImageView view) {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }

    /** Fits the drawable in the view, centred, and drops zoom and pan. */
    public void updateBaseMatrix() {
        Drawable drawable = imageView.getDrawable();
        int width = getImageViewWidth(imageView), height = getImageViewHeight(imageView);
        baseMatrix.reset();
        if (drawable != null && width > 0 && height > 0 && drawable.getIntrinsicWidth() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        transformMatrix.reset();
        updateDisplayMatrix();
    }

    /** Moves transformMatrix back within bounds, sets the edges and shows the result. */
    public void updateDisplayMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(transformMatrix);
        RectF rect = getDisplayRect(matrix);
        if (rect != null) {
            float[] x = bound(rect.left, rect.right, getImageViewWidth(imageView));
            float[] y = bound(rect.top, rect.bottom, getImageViewHeight(imageView));
            horizontalEdge = (int) x[1];
            verticalEdge = (int) y[1];
            transformMatrix.postTranslate(x[0], y[0]);
            matrix.postTranslate(x[0], y[0]);
        }
        show(matrix);
    }

    /** The move that keeps [start, end] within [0, size], centred when it fits, and the edge it stands at. */
    private static float[] bound(float start, float end, int size) {
        if (end - start <= size) return new float[]{(size - (end - start)) / 2 - start, 2};
        if (start >= 0) return new float[]{-start, 0};
        if (end <= size) return new float[]{size - end, 1};
        return new float[]{0, -1};
    }

    /** Shows matrix, the whole transformation of the drawable, as it is; later gestures go on from it. */
    public void setDisplayMatrix(Matrix matrix) {
        if (matrix.equals(displayMatrix)) return;
        baseMatrix.invert(transformMatrix);
        transformMatrix.postConcat(matrix);
        show(matrix);
    }

    private void show(Matrix matrix) {
        displayMatrix.set(matrix);
        imageView.setImageMatrix(matrix);
        RectF rect = getDisplayRect();
        if (rect != null && onMatrixChangedListener != null) onMatrixChangedListener.onMatrixChanged(rect);
    }

    /** The drawable's bounds as shown, or null without a drawable. */
    public RectF getDisplayRect() {
        return getDisplayRect(displayMatrix);
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) return null;
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }
}
