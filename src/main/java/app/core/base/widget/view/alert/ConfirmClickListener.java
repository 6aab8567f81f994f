/*
 * Forwards a click on the alert's confirm button to the AlertView's callback, read at click time,
 * and does nothing when it is null.
 */
package app.core.base.widget.view.alert;

import android.view.View;

// View.onClick 观察者实现
public class ConfirmClickListener implements View.OnClickListener {
    public final AlertView alertView;

    public ConfirmClickListener(AlertView alertView) { this.alertView = alertView; }

    @Override
    public void onClick(View v) {
        AlertListener listener = alertView.callback;
        if (listener != null) {
            listener.onConfirm(alertView);
        }
    }
}
