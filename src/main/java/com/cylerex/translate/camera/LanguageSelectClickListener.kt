/*
 * On click, moves the source and destination wheels to the languages held in the shared selection
 * refs. The wheel listeners write those refs as the user scrolls.
 */
package com.cylerex.translate.camera

import android.view.View
import com.cylerex.translate.base.view.wheel.WheelView
import kotlin.jvm.internal.Ref
import photo.translate.core.model.language.LanguageOption

class LanguageSelectClickListener(

    private val sourceLanguages: Array<LanguageOption>,
    private val sourceSelection: Ref.ObjectRef<LanguageOption>,
    private val targetLanguages: Array<LanguageOption>,
    private val targetSelection: Ref.ObjectRef<LanguageOption>,
    val sourceWheelView: WheelView,
    val dstWheelView: WheelView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The match is by language field, so a selection that is a different object with the same
        // language still finds its array entry.
        val source = sourceLanguages.firstOrNull { it.language == sourceSelection.element.language }
        val target = targetLanguages.firstOrNull { it.language == targetSelection.element.language }
        // Move both wheels to the currently selected languages
        if (source != null && target != null) {
            // The matched option is searched in each wheel's own data list, so positions follow
            // the wheel's ordering rather than the arrays'.
            sourceWheelView.selectedItemPosition = sourceWheelView.getData().indexOf(source)
            dstWheelView.selectedItemPosition = dstWheelView.getData().indexOf(target)
        }
    }
}
