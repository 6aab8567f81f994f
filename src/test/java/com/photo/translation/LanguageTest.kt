/*
 * Drives the language dialog's two WheelViews with raw touch events and checks what ends up saved
 * in the prefer_camera preferences and shown on the language bar. It covers picking a pair,
 * swapping it inside the dialog and with the bar's exchange button, and changes made while a
 * result shows. Those changes translate again, read the picture again, or are refused when
 * offline. It also covers a target language returned through onActivityResult. wheel, turn and ok
 * act on the dialog opened last, so a click that opens the dialog must come first.
 */
package com.photo.translation

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import com.cylerex.translate.base.view.wheel.WheelView
import com.cylerex.translate.camera.CameraFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The language picker, the exchange button, and languages chosen elsewhere. */
class LanguageTest : AppTest() {
    /**
     * Read again on each use, so a newly opened dialog replaces the previous one.
     */
    private val dialog get() = ShadowDialog.getLatestDialog() as Dialog
    private fun wheel(id: Int) = dialog.findViewById<WheelView>(id)
    private fun saved(key: String) =
        activity.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE).getString(key, null)

    /** Drags the wheel up by dy pixels (an item is 44) in two steps of ms: slowly enough not to fling, or in 20 ms, a fling. */
    private fun turn(id: Int, dy: Float, ms: Long = 1000) {
        val wheel = wheel(id)
        val x = wheel.width / 2f
        val y = wheel.height / 2f
        // All three events share the down time t, with the move at ms and the up at 2·ms. The drag
        // speed is therefore dy over 2·ms: 50 px in 2000 ms is 25 px/s and only turns the wheel,
        // while 15 px in 20 ms is fast enough to fling.
        val t = now()
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, x, y - dy / 2, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2 * ms, MotionEvent.ACTION_UP, x, y - dy, 0))
        // One second on the looper lets the wheel's scroll settle onto an item.
        idle(1000)
    }

    private fun ok() {
        dialog.findViewById<View>(R.id.submit_language).performClick()
        idle()
    }

    @Test
    fun pickerSavesThePairAndShowsIt() {
        launch()
        click(R.id.language_selector)
        assertEquals(listOf("English", "Spanish"), wheel(R.id.np_source_picker).data.map { it.toString() })
        assertEquals(0, wheel(R.id.np_source_picker).selectedItemPosition)
        // The target wheel lists Spanish before English, so English sits at position 1 there.
        assertEquals(1, wheel(R.id.np_target_picker).selectedItemPosition) // English among es, en
        // A 50 px drag is a little over one 44 px item, so the source wheel moves from position 0
        // to 1.
        turn(R.id.np_source_picker, 50f)
        assertEquals(1, wheel(R.id.np_source_picker).selectedItemPosition)
        turn(R.id.np_target_picker, -15f, ms = 10) // too short a drag to turn, but a fling: on to the first item
        assertEquals(0, wheel(R.id.np_target_picker).selectedItemPosition)
        ok()
        // Position 0 of the target wheel is Spanish, so both bars end up showing Spanish.
        assertEquals("es", saved("key_source_lang"))
        assertEquals("Spanish", text(R.id.tv_source_language))
        assertEquals("Spanish", text(R.id.tv_target_language))
    }

    @Test
    fun exchangeInThePickerSwapsThePair() {
        languages("en", "es")
        launch()
        click(R.id.tv_source_language)
        // The exchange swaps the choices across the two wheels, whose orders differ: Spanish is 1
        // on the source wheel, and English is 1 on the target wheel.
        dialog.findViewById<View>(R.id.exchange_language).performClick()
        assertEquals(1, wheel(R.id.np_source_picker).selectedItemPosition)
        assertEquals(1, wheel(R.id.np_target_picker).selectedItemPosition)
        ok()
        assertEquals("Spanish", text(R.id.tv_source_language))
        assertEquals("English", text(R.id.tv_target_language))
    }

    @Test
    fun changesWhileAResultShowsTranslateAgain() {
        val fragment = captured()
        click(R.id.tv_target_language)
        turn(R.id.np_target_picker, 50f) // Spanish -> English: the kept recognition is translated again
        ok()
        // Waiting on the new target language as well ensures the check does not pass before the
        // new run has started.
        idleUntil { fragment.mCompleteResult?.targetLanguage == "en" && translated() }
        assertEquals(CameraFragment.STATE_RESULT_FROM_CAMERA_SUCCESS, fragment.currentStatus)
        assertEquals(listOf("Hello world", "The red house"), fragment.mCompleteResult!!.translations)

        click(R.id.tv_source_language)
        turn(R.id.np_source_picker, 50f) // English -> Spanish: the picture is read again
        ok()
        idleUntil { fragment.mCompleteResult?.sourceLanguage == "es" && translated() }
        assertEquals(listOf("Hello world", "The Net house"), fragment.mCompleteResult!!.translations) // es -> en

        // Offline, the change is refused with a snackbar and the saved source stays es.
        offline()
        click(R.id.language_selector)
        // A negative dy drags downward, turning the source wheel back towards English.
        turn(R.id.np_source_picker, -50f)
        ok()
        assertEquals(activity.getString(R.string.network_unavailable), snackbar())
        assertEquals("es", saved("key_source_lang"))
    }

    @Test
    fun exchangeButtonSwapsTheLanguageBar() {
        languages("en", "es")
        launch()
        click(R.id.iv_exchange)
        assertEquals("Spanish", text(R.id.tv_source_language))
        assertEquals("English", text(R.id.tv_target_language))
        // The bar's exchange button saves the swapped pair at once, so the target key now holds
        // en.
        assertEquals("en", saved("key_target_lang"))
    }

    @Test
    fun languageChosenElsewhereAppliesOnReturnToThePreview() {
        val fragment = captured()
        // The result arrives while a capture result shows, so the bar keeps Spanish until back
        // returns to the preview and applies English.
        fragment.onActivityResult(CameraFragment.REQUEST_CODE_SELECT_TARGET_LANGUAGE, Activity.RESULT_OK,
            Intent().putExtra("languageTag", "en"))
        assertEquals("Spanish", text(R.id.tv_target_language))
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("English", text(R.id.tv_target_language))
    }
}
