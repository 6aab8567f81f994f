/*
 * Holds the view parameters and source language of one translation, the kind of value that
 * TranslationJob keeps.
 */
package photo.core.translate.ocr.request

import app.core.base.widget.camera.ViewParams

class TranslationRequest(val viewParams: ViewParams, val sourceLanguage: String)
