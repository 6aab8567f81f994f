/*
 * Forwards a click on the alert's cancel button to the AlertView's callback, read at click time so
 * a replaced or null callback is respected.
 */
package app.core.base.widget.view.alert;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    public final AlertView alertView;

    public CancelClickListener(AlertView alertView) {
        this.alertView = alertView;
    }

    @Override
    public void onClick(View v) {
        AlertListener listener = alertView.callback;
        if (listener != null) {
            listener.onCancel(alertView);
        }
    }
}
