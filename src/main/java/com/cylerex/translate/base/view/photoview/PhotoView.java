package com.cylerex.translate.base.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.base.widget.view.photo.OnMatrixChangedListener;
import app.core.base.widget.view.photo.OnViewTapListener;
import app.core.base.widget.view.photo.PhotoViewController;

/**
 * An image view that the user zooms by pinching and pans by dragging and flinging.
 */
public class PhotoView extends AppCompatImageView {
    private PhotoViewController attacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewController(this);
    }

    public PhotoViewController getAttacher() {
        return attacher;
    }

    /** The matrix shown, kept by the controller: it stays current after a new drawable or a gesture. */
    @Override
    public Matrix getImageMatrix() {
        return attacher.displayMatrix;
    }

    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    public void setDisplayMatrix(Matrix matrix) {
        attacher.setDisplayMatrix(matrix);
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        attacher.onMatrixChangedListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        attacher.onViewTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the super constructor sets the first drawable before the controller exists
        if (attacher != null) attacher.updateBaseMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) attacher.updateBaseMatrix();
        return changed;
    }
}
