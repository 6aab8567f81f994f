package photo.core.translate.base.state

import android.graphics.Bitmap
import androidx.core.os.LocaleListCompat
import photo.translate.core.model.language.LanguageOption

/**
 * One way of using the camera screen; CameraFragment runs every action through the active state.
 */
interface TranslateState {
    /** Back to the preview. */
    fun reset()

    fun recognize(bitmap: Bitmap, sourceLanguage: String, targetLanguage: String)

    /** Selects the analytics names: 0 for PT_, 1 for LO_. */
    fun mode(): Int

    fun setActive(active: Boolean)

    fun supportSourceLanguages(): LocaleListCompat

    fun supportTargetLanguages(): LocaleListCompat

    fun updateLanguages(sourceLocale: LanguageOption, targetLocale: LanguageOption)
}
