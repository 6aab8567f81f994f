/*
 * The selection lives in offset, a pixel distance at which item i sits i * itemHeight below the
 * first, so onDraw places item i at the centre line plus i * itemHeight minus offset. Dragging
 * changes offset directly, clamped between the first and last item. On release the scroller
 * animates offset to the nearest item, and settle steps it each frame. Only when that scroll ends
 * does selectedItemPosition change and the listener hear of it. setData and
 * setSelectedItemPosition jump straight to a position and stop any running scroll.
 */
package com.cylerex.translate.base.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: it shows VISIBLE_ITEMS items of its data (each by its toString) around the selected one, scrolls
 * and flings by touch, comes to rest on an item and reports that item as the selection.
 */
public class WheelView extends View {
    public static final int VISIBLE_ITEMS = 3;

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(WheelView view, T data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final float itemHeight;
    private final int minFlingVelocity;
    private List<?> data = new ArrayList<>();
    private int selectedItemPosition;
    /** How far the wheel is turned, in pixels: the selected item is at offset / itemHeight. */
    private int offset;
    private float lastY;
    private VelocityTracker velocityTracker;
    private boolean vibratorEnable;
    private OnWheelItemSelectedListener<Object> listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        // Pixels in one sp, so text size and item height follow the user's font scale; at 2 pixels
        // per sp, itemHeight is 88.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        paint.setTextSize(20 * sp);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = 44 * sp;
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setData(List<?> data) {
        this.data = data;
        setSelectedItemPosition(0);
        requestLayout();
    }

    public List<?> getData() {
        return data;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /** Turns the wheel to position at once, without reporting it. */
    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        // Clamped to the data; with empty data the upper bound is -1 and max gives 0, so position
        // and offset both become 0.
        selectedItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        offset = Math.round(selectedItemPosition * itemHeight);
        invalidate();
    }

    public void setOnItemSelectedListener(OnWheelItemSelectedListener<Object> listener) {
        this.listener = listener;
    }

    public void setVibratorEnable(boolean enable) {
        vibratorEnable = enable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height asks for three item rows, 264 pixels at 88 per item, unless the parent's spec
        // limits it; width takes the default size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + i * itemHeight - offset;
            // Skips items more than half the view plus one item from the centre; the extra item
            // lets a partly visible row still draw.
            if (Math.abs(y - centerY) > getHeight() / 2f + itemHeight) continue;
            // Black only for the item within half an item of the centre line, which is the band
            // between the two divider lines.
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? Color.BLACK : Color.GRAY);
            // Shifts the baseline by half of ascent plus descent so that the glyphs are centred
            // vertically on y.
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without data there is nothing to scroll, and returning false leaves the gesture to other
        // views.
        if (data.isEmpty()) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY is the previous event's Y, set at the end of every event including
                // ACTION_DOWN, so a finger moving up raises offset and shows later items.
                offset = clamp(offset + Math.round(lastY - event.getY()));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = Math.round(velocityTracker.getYVelocity());
                // The tracker is released at the end of each gesture, and a new one is obtained on
                // the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                int end = offset;
                if (Math.abs(velocity) >= minFlingVelocity) {
                    // Velocity is negated because a finger moving up has negative velocity but
                    // must raise offset; the fling serves only to compute its end point, and the
                    // scroller is then stopped so that startScroll replaces it.
                    scroller.fling(0, offset, 0, -velocity, 0, 0, 0, clamp(Integer.MAX_VALUE));
                    end = scroller.getFinalY();
                    scroller.forceFinished(true);
                }
                // come to rest on the item nearest to where the fling ends
                scroller.startScroll(0, offset, 0, clamp(Math.round(Math.round(end / itemHeight) * itemHeight)) - offset);
                postOnAnimation(this::settle);
                break;
        }
        lastY = event.getY();
        return true;
    }

    private void settle() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
            postOnAnimation(this::settle);
            return;
        }
        offset = scroller.getFinalY();
        // The resting offset was rounded to an item, so dividing and rounding recovers its index
        // exactly, as 176 / 88 gives 2.
        int position = Math.round(offset / itemHeight);
        // Haptics and the listener fire only when the resting item differs from the previous
        // selection.
        if (position != selectedItemPosition) {
            selectedItemPosition = position;
            if (vibratorEnable) performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
            if (listener != null) listener.onItemSelected(this, data.get(position), position);
        }
    }

    private int clamp(int value) {
        // The upper bound is the last item's offset, for example 352 for 5 items of 88 pixels;
        // with empty data it is negative and the result is 0.
        return Math.max(0, Math.min(value, Math.round((data.size() - 1) * itemHeight)));
    }
}
