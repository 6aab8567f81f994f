package photo.translate.core.model.language

/**
 * A language as the pickers offer it: its tag and its name. The wheels show the name.
 */
data class LanguageOption(val language: String, val displayLanguage: String) {
    override fun toString() = displayLanguage
}
