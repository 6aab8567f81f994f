package za.za.za.za;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.cylerex.translate.base.view.AntiShakeCheckBox;
import com.cylerex.translate.base.view.CaptureButton;
import com.cylerex.translate.base.view.photoview.PhotoView;
import com.cylerex.translate.camera.view.CameraView;

public final class CameraBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CaptureButton captureButton;

    @NonNull
    public final LinearLayout buttonContainer;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final AppCompatImageView previewImage;

    @NonNull
    public final AppCompatImageButton flashButton;

    @NonNull
    public final PhotoView photoView;

    @NonNull
    public final AppCompatImageView closeImage;

    @NonNull
    public final ConstraintLayout overlayLayout;

    @NonNull
    public final PhotoView zoomPhotoView;

    @NonNull
    public final CameraView cameraView;

    @NonNull
    public final LottieAnimationView loadingAnimation;

    @NonNull
    public final AntiShakeCheckBox antiShakeCheckBox;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView statusText;

    public CameraBinding(@NonNull ConstraintLayout rootView,
                          @NonNull ConstraintLayout root, @NonNull CaptureButton captureButton,
                          @NonNull LinearLayout buttonContainer, @NonNull TextView titleText,
                          @NonNull AppCompatImageView previewImage, @NonNull AppCompatImageButton flashButton,
                          @NonNull PhotoView photoView, @NonNull AppCompatImageView closeImage,
                          @NonNull ConstraintLayout overlayLayout, @NonNull PhotoView zoomPhotoView,
                          @NonNull CameraView cameraView, @NonNull LottieAnimationView loadingAnimation,
                          @NonNull AntiShakeCheckBox antiShakeCheckBox, @NonNull TextView hintText, @NonNull TextView statusText) {
        // The fields are assigned straight from the arguments in parameter order, so a caller must
        // pass the views in exactly this order. Views of the same type, such as the two PhotoViews
        // or the three TextViews, would otherwise be swapped without a compile error.
        this.rootView = rootView;
        this.captureButton = captureButton;
        this.buttonContainer = buttonContainer;
        this.titleText = titleText;
        this.previewImage = previewImage;
        this.flashButton = flashButton;
        this.photoView = photoView;
        this.closeImage = closeImage;
        this.overlayLayout = overlayLayout;
        this.zoomPhotoView = zoomPhotoView;
        this.cameraView = cameraView;
        this.loadingAnimation = loadingAnimation;
        this.antiShakeCheckBox = antiShakeCheckBox;
        this.hintText = hintText;
        this.statusText = statusText;
    }

    @Override
    @NonNull
    public View getRoot() {
        // The root handed out is the first ConstraintLayout argument, not overlayLayout.
        return rootView;
    }

}
