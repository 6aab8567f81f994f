package photo.core.translate.base.util

/**
 * The source languages that the text recognizer reads.
 */
object SupportedLanguages {
    val codes = listOf("en", "es")
}
