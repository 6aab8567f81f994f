package photo.core.translate.ocr

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.cylerex.translate.network.TranslationClient
import photo.core.translate.base.state.TranslateState
import recognizer.TextLine

/**
 * The language pair of the camera screen and the translation work that outlives its views.
 */
class ImageTranslateViewModel(application: Application) : AndroidViewModel(application) {
    private val sourceLanguageData = MutableLiveData<String>()
    private val targetLanguageData = MutableLiveData<String>()

    /** The language tags that the language bar shows; they follow the pair. */
    val sourceLabel: LiveData<String> = Transformations.distinctUntilChanged(sourceLanguageData)
    val targetLabel: LiveData<String> = Transformations.distinctUntilChanged(targetLanguageData)

    var translationJob: TranslationJob? = null

    /** The lines of the last recognition, which CachedResultFlow hands on again. */
    var recognition: List<TextLine>? = null

    val client = TranslationClient(application)

    fun sourceLanguage(state: TranslateState): MutableLiveData<String> = sourceLanguageData

    fun targetLanguage(state: TranslateState): MutableLiveData<String> = targetLanguageData
}
