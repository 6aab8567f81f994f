package photo.core.translate.ocr

import com.cylerex.translate.ocr.datasource.CompleteResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits completeResult filled with the view model's last recognition, so that it is translated again without
 * reading the picture again.
 */
class CachedResultFlow(
    private val viewModel: ImageTranslateViewModel,
    private val completeResult: CompleteResult
) : suspend (FlowCollector<CompleteResult>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<CompleteResult>) {
        completeResult.lines = viewModel.recognition ?: throw IllegalStateException("nothing was recognized")
        collector.emit(completeResult)
    }
}
