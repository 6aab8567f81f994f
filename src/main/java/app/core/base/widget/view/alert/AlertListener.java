package app.core.base.widget.view.alert;

/** Receives the choice made on an AlertView. */
public interface AlertListener {
    void onConfirm(AlertView alertView);

    void onCancel(AlertView alertView);
}
