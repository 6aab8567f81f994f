package photo.core.translate.ocr

import android.graphics.Bitmap
import app.core.base.widget.camera.ViewParams
import kotlinx.coroutines.flow.FlowCollector
import photo.core.translate.base.util.SupportedLanguages
import recognizer.TextLine
import recognizer.TextRecognizer

/**
 * Reads the text of the picture, turned by the rotation of its metadata, and emits the picture with its lines.
 */
class RecognizeBitmapFlow(private val source: Bitmap, private val viewParams: ViewParams) :
    suspend (FlowCollector<Pair<Bitmap, List<TextLine>>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Pair<Bitmap, List<TextLine>>>) {
        collector.emit(source to TextRecognizer.process(source, viewParams.value, SupportedLanguages.codes))
    }
}
