package photo.core.translate.ocr

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.core.base.widget.camera.ViewParams
import com.cylerex.translate.ocr.datasource.CompleteResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Translates the recognized lines and draws the translations over the recognized picture, which RecognizeBitmapFlow
 * has already turned upright by the rotation of viewParams.
 */
class TranslateWithMetadataFn(
    private val viewModel: ImageTranslateViewModel,
    private val sourceLanguage: String,
    private val targetLanguage: String,
    viewParams: ViewParams
) : suspend (CompleteResult) -> Flow<Result<CompleteResult>> {
    override suspend fun invoke(result: CompleteResult): Flow<Result<CompleteResult>> = translateOnto(
        viewModel, sourceLanguage, targetLanguage, result,
        result.picture ?: throw IllegalStateException("no picture was recognized")
    )
}

/**
 * Sends the lines of result to the translation server and draws each translation over its line's box on a copy of
 * picture, which becomes result.renderResult.
 */
internal fun translateOnto(
    viewModel: ImageTranslateViewModel,
    sourceLanguage: String,
    targetLanguage: String,
    result: CompleteResult,
    picture: Bitmap
): Flow<Result<CompleteResult>> = flow {
    val translations = viewModel.client.translate(sourceLanguage, targetLanguage, result.lines.map { it.text })
    val rendered = picture.copy(Bitmap.Config.ARGB_8888, true)
    val canvas = Canvas(rendered)
    val background = Paint().apply { color = Color.WHITE }
    val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
    result.lines.zip(translations).forEach { (line, translation) ->
        val box = line.boundingBox
        // a margin covers the edges of the letters that the recognizer's tight box leaves out
        val margin = box.height() / 8f
        canvas.drawRect(box.left - margin, box.top - margin, box.right + margin, box.bottom + margin, background)
        text.textSize = box.height() * 0.8f
        val width = text.measureText(translation)
        if (width > box.width()) text.textSize = text.textSize * box.width() / width
        canvas.drawText(translation, box.left.toFloat(), box.bottom - text.descent(), text)
    }
    result.translations = translations
    result.renderResult = rendered
    emit(Result.success(result))
}
