package com.cylerex.translate.base.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * A check box that ignores a click that comes within SHAKE_MS of the one before it.
 */
public class AntiShakeCheckBox extends AppCompatCheckBox {
    public static final long SHAKE_MS = 500;
    private long lastClick = -SHAKE_MS;

    public AntiShakeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= 0 && now - lastClick < SHAKE_MS) return false;
        lastClick = now;
        return super.performClick();
    }
}
