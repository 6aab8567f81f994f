/*
 * Handles the outcome of a Glide bitmap load for CameraFragment. On failure it shows the failure
 * toast, posts HideFailToastTask to hide it and resets the fragment state. On success it shows the
 * photo view, reads the language pair and fills in metadata if none exists. It then starts
 * recognition through the fragment state.
 */
package com.cylerex.translate.camera

import android.graphics.Bitmap
import androidx.core.view.isVisible
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.photo.translation.R
import app.core.base.widget.camera.ViewParams
import photo.core.translate.camera.engine.controls.CameraFacing
import photo.core.translate.camera.engine.controls.ImageFormat

class ImageLoadListener(val fragment: CameraFragment, val rotation: Int): RequestListener<Bitmap> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap?>?,
        isFirstResource: Boolean
    ): Boolean {
        fragment.binding.failToast.isVisible = true
        fragment.binding.failToastText.text = fragment.getString(R.string.load_image_fail)
        // The delay is in milliseconds, so the toast is hidden two seconds after this failure.
        fragment.binding.failToast.postDelayed(HideFailToastTask(this), 2000L)
        fragment.mState.reset()
        // Returning false lets Glide carry on with its normal failure handling for the target.
        return false
    }

    override fun onResourceReady(
        resource: Bitmap,
        model: Any?,
        target: Target<Bitmap?>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        fragment.binding.photoView.isVisible = true
        // Either language falls back to "en" when the view model holds no value for the current
        // state.
        val from = fragment.translateViewModel.sourceLanguage(fragment.mState).value ?: "en"
        val to = fragment.translateViewModel.targetLanguage(fragment.mState).value ?:"en"
        fragment.showProgressBar()
        // Without camera metadata, describe the loaded image as a back-camera JPEG
        if (fragment.mMetadata == null) {
            // Width and height come from the decoded bitmap, and rotation is the value given to
            // this listener.
            fragment.mMetadata = ViewParams(
                resource.width,
                resource.height,
                rotation,
                CameraFacing.BACK,
                ImageFormat.JPEG
            )
        }
        fragment.mState.recognize(resource, from, to)
        // Returning false lets Glide still deliver the bitmap to its target.
        return false
    }


}
