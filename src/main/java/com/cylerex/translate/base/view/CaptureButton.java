package com.cylerex.translate.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatButton;

import com.photo.translation.R;

/**
 * The capture button: in its camera state it takes a picture, in its result state it goes back to the preview.
 * recordAnimation pulses it while a translation runs.
 */
public class CaptureButton extends AppCompatButton {
    public final int cameraState = 0;
    public final int resultState = 1;
    public final Animation recordAnimation = new AlphaAnimation(1f, 0.3f);
    private int state = cameraState;

    public CaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        recordAnimation.setDuration(600);
        recordAnimation.setRepeatCount(Animation.INFINITE);
        recordAnimation.setRepeatMode(Animation.REVERSE);
        setState(cameraState);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        setActivated(state == resultState);
        setText(state == resultState ? R.string.capture_again : R.string.capture);
    }
}
