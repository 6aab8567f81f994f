package photo.core.translate.ocr

object LanguageFlags {
    /** Offers the secondary source language beside the default one. */
    val multiSource = true
}
