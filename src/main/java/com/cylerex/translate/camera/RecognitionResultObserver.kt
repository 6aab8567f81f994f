/*
 * Observes recognition results and forwards them to the camera fragment. A success stores the
 * complete result and passes its rendered text, and a failure passes the exception.
 */
package com.cylerex.translate.camera

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.Observer
import com.cylerex.translate.ocr.datasource.CompleteResult
import photo.translate.core.model.language.LanguageOption

class RecognitionResultObserver<T>(
    bitmap: Bitmap,
    private val callbacks: CameraFragment.CameraRecognitionCallbacks,
    from: LanguageOption,
    to: LanguageOption,
    context: Context
) : Observer<Result<CompleteResult>> {

    override fun onChanged(t: Result<CompleteResult>) {
        if (t.isSuccess) {
            callbacks.fragment.mCompleteResult = t.getOrNull()
            val text = callbacks.fragment.mCompleteResult?.renderResult
            callbacks.fragment.recognitionSuccess(text)
        } else {
            callbacks.fragment.recognitionFailure(t.exceptionOrNull())
        }
        // Runs after either branch, so the callbacks learn the outcome only once the fragment has
        // been updated.
        callbacks.onRecognitionDone(t.isSuccess)
    }
}
