/*
 * Acts as a factory function for an ImageTranslateViewModel scoped to the fragment, so repeated
 * calls return the same instance while the fragment's view model store lives.
 */
package com.cylerex.translate.camera

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import photo.core.translate.ocr.ImageTranslateViewModel

class ImageTranslateViewModelProvider(val fragment: CameraFragment) :
    Function0<ImageTranslateViewModel> {
    override fun invoke(): ImageTranslateViewModel {
        // The fragment must be attached to an activity when this is invoked.
        val application: Application = fragment.activity?.application!!

        return ViewModelProvider(
            fragment,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(ImageTranslateViewModel::class.java)
    }
}
