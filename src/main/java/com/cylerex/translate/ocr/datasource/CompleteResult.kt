package com.cylerex.translate.ocr.datasource

import android.graphics.Bitmap
import recognizer.TextLine

/**
 * One recognition and its translation: each line read from the picture, its translation at the same index, and
 * renderResult, the picture with the translations drawn over their lines.
 */
class CompleteResult(val sourceLanguage: String, val targetLanguage: String) {
    var picture: Bitmap? = null
    var lines: List<TextLine> = emptyList()
    var translations: List<String> = emptyList()
    var renderResult: Bitmap? = null
}
