/*
 * For each picture and list of lines that recognizeFlow emits, the same completeResult object is
 * updated in place and emitted again. A collector that keeps it therefore sees later recognitions
 * overwrite it.
 */
package photo.core.translate.ocr

import android.app.Application
import android.graphics.Bitmap
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.translate.ocr.exception.NoContentException
import com.photo.translation.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import recognizer.TextLine

/**
 * Fills completeResult with each recognition and keeps its lines on the view model; a picture without text ends
 * the flow with NoContentException.
 */
class RecognizedResultFlow(
    private val recognizeFlow: Flow<Pair<Bitmap, List<TextLine>>>,
    private val viewModel: ImageTranslateViewModel,
    private val completeResult: CompleteResult
) : Flow<CompleteResult> {
    override suspend fun collect(collector: FlowCollector<CompleteResult>) {
        recognizeFlow.collect { (picture, lines) ->
            if (lines.isEmpty()) {
                // The throw ends collection of recognizeFlow and reaches the collector, with its
                // message read from the app's resources.
                throw NoContentException(
                    viewModel.getApplication<Application>().getString(R.string.no_content_identified)
                )
            }
            completeResult.picture = picture
            completeResult.lines = lines
            // Kept so that CachedResultFlow can translate the same lines again without recognizing
            // the picture a second time.
            viewModel.recognition = lines
            collector.emit(completeResult)
        }
    }
}
