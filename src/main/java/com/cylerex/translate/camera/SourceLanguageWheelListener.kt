/*
 * Copies the source wheel's selected language into the shared source ref that
 * LanguageSelectClickListener reads.
 */
package com.cylerex.translate.camera

import com.cylerex.translate.base.view.wheel.WheelView
import kotlin.jvm.internal.Ref
import photo.translate.core.model.language.LanguageOption

class SourceLanguageWheelListener(private val sourceSelection: Ref.ObjectRef<LanguageOption>) :
    WheelView.OnWheelItemSelectedListener<LanguageOption> {
    override fun onItemSelected(view: WheelView, data: LanguageOption, position: Int) {
        // The item is looked up by position rather than taken from the data argument.
        sourceSelection.element = view.getItem(position) as LanguageOption
    }
}
