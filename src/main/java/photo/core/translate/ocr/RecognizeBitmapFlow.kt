package photo.core.translate.ocr

import android.graphics.Bitmap
import android.graphics.Matrix
import app.core.base.widget.camera.ViewParams
import kotlinx.coroutines.flow.FlowCollector
import photo.core.translate.base.util.SupportedLanguages
import recognizer.TextLine
import recognizer.TextRecognizer

/**
 * Turns the picture upright by the rotation of its metadata, reads its text and emits the upright picture with its
 * lines.
 */
class RecognizeBitmapFlow(private val source: Bitmap, private val viewParams: ViewParams) :
    suspend (FlowCollector<Pair<Bitmap, List<TextLine>>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Pair<Bitmap, List<TextLine>>>) {
        val upright = if (viewParams.displayOrientation % 360 == 0) source else Bitmap.createBitmap(
            source, 0, 0, source.width, source.height,
            Matrix().apply { postRotate(viewParams.displayOrientation.toFloat()) }, true
        )
        collector.emit(upright to TextRecognizer.process(upright, SupportedLanguages.codes))
    }
}
