package photo.core.translate.base.util

/**
 * The languages offered, as language tags; a value may list several, comma-separated. The recognizer and the
 * translation server serve English and Spanish.
 */
@Suppress("EnumEntryName")
enum class LanguageConfig(val value: String) {
    defaultSource("en"),
    secondarySource("es"),
    defaultTarget("es,en")
}
