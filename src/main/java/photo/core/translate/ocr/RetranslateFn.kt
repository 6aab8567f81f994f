package photo.core.translate.ocr

import android.graphics.Bitmap
import com.cylerex.translate.ocr.datasource.CompleteResult
import kotlinx.coroutines.flow.Flow

/**
 * Translates a kept recognition into another language and draws it over the picture shown.
 */
class RetranslateFn(
    private val viewModel: ImageTranslateViewModel,
    private val sourceLanguage: String,
    private val targetLanguage: String,
    private val picture: Bitmap
) : suspend (CompleteResult) -> Flow<Result<CompleteResult>> {
    override suspend fun invoke(result: CompleteResult): Flow<Result<CompleteResult>> =
        translateOnto(viewModel, sourceLanguage, targetLanguage, result, picture)
}
