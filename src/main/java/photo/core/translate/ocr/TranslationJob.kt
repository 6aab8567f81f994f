package photo.core.translate.ocr

import photo.core.translate.ocr.request.TranslationRequest

/**
 * The translation that the view model runs now; a new one replaces it.
 */
class TranslationJob {
    var request: TranslationRequest? = null
        private set

    fun submit(request: TranslationRequest) {
        this.request = request
    }
}
