package photo.core.translate.ocr

import com.cylerex.translate.ocr.datasource.CompleteResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Ends a translation flow that failed with the failure as its result.
 */
class TranslateErrorHandler : suspend (FlowCollector<Result<CompleteResult>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Result<CompleteResult>>, cause: Throwable) {
        collector.emit(Result.failure(cause))
    }
}

/** A translation again ends the same way. */
typealias RetranslateErrorHandler = TranslateErrorHandler
