/*
 * Holds typed references to the views of a camera screen so other code can reach them as fields.
 * The constructor receives every view already created and stores each in a final field, and
 * getRoot hands back the outer layout.
 */
package com.photo.translation.databinding;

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

/**
 * Implementing ViewBinding requires only getRoot. All other access goes through public final
 * fields, which cannot be reassigned after the constructor runs.
 */
public final class CameraBinding implements ViewBinding {

    /**
     * This is the one field that getRoot reads. It is declared as a ConstraintLayout, so callers
     * can use it as that type without a cast.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CaptureButton captureButton;

    @NonNull
    public final LinearLayout failToast;

    @NonNull
    public final TextView failToastText;

    @NonNull
    public final AppCompatImageView ivExchange;

    @NonNull
    public final AppCompatImageButton ivFinish;

    /**
     * photoView and zoomPhotoView share a type, so only the field name tells them apart. The
     * constructor takes photoView before zoomPhotoView.
     */
    @NonNull
    public final PhotoView photoView;

    @NonNull
    public final AppCompatImageView ivSelectImage;

    @NonNull
    public final ConstraintLayout languageSelector;

    @NonNull
    public final PhotoView zoomPhotoView;

    @NonNull
    public final CameraView cameraView;

    @NonNull
    public final LottieAnimationView loadingAnimation;

    @NonNull
    public final AntiShakeCheckBox antiShakeCheckBox;

    /**
     * tvSourceLanguage comes before tvTargetLanguage in the constructor, and both come after
     * antiShakeCheckBox, its last non-TextView argument.
     */
    @NonNull
    public final TextView tvSourceLanguage;

    @NonNull
    public final TextView tvTargetLanguage;

    public CameraBinding(@NonNull ConstraintLayout rootView,
                          @NonNull ConstraintLayout root, @NonNull CaptureButton captureButton,
                          @NonNull LinearLayout failToast, @NonNull TextView failToastText,
                          @NonNull AppCompatImageView ivExchange, @NonNull AppCompatImageButton ivFinish,
                          @NonNull PhotoView photoView, @NonNull AppCompatImageView ivSelectImage,
                          @NonNull ConstraintLayout languageSelector, @NonNull PhotoView zoomPhotoView,
                          @NonNull CameraView cameraView, @NonNull LottieAnimationView loadingAnimation,
                          @NonNull AntiShakeCheckBox antiShakeCheckBox, @NonNull TextView tvSourceLanguage, @NonNull TextView tvTargetLanguage) {
        // The fields are assigned straight from the arguments in parameter order, so a caller must
        // pass the views in exactly this order. Views of the same type, such as the two PhotoViews
        // or the three TextViews, would otherwise be swapped without a compile error.
        this.rootView = rootView;
        this.captureButton = captureButton;
        this.failToast = failToast;
        this.failToastText = failToastText;
        this.ivExchange = ivExchange;
        this.ivFinish = ivFinish;
        this.photoView = photoView;
        this.ivSelectImage = ivSelectImage;
        this.languageSelector = languageSelector;
        this.zoomPhotoView = zoomPhotoView;
        this.cameraView = cameraView;
        this.loadingAnimation = loadingAnimation;
        this.antiShakeCheckBox = antiShakeCheckBox;
        this.tvSourceLanguage = tvSourceLanguage;
        this.tvTargetLanguage = tvTargetLanguage;
    }

    /**
     * The value is fixed at construction, so repeated calls return the same object.
     */
    @Override
    @NonNull
    public View getRoot() {
        // The root handed out is the first ConstraintLayout argument, not languageSelector.
        return rootView;
    }

}
