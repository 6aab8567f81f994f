package app.core.base.widget.view.photo;

// Type of the gesture callback handed to GestureHandler.
public interface TransformListener {
}
