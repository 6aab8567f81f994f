/*
 * Runs the app as a single Robolectric test that prints the screen as text instead of asserting.
 * Each dump shows the status and each translation with its line's box. It then lists every shown
 * view that has an id, with its text, check state, capture-button state, wheel selection or
 * picture size. After each click named in -Dclicks, it waits until translating has ended and dumps
 * again. The latest dialog, if it is showing, is dumped after the window.
 */
package com.photo.translation

import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.cylerex.translate.base.view.CaptureButton
import com.cylerex.translate.base.view.wheel.WheelView
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/**
 * The start: the launcher activity under Robolectric with the stand-ins running. Prints what the camera screen
 * shows, then clicks the views named by -Dclicks (ids, comma-separated) one by one, printing the screen after each.
 * The camera takes -Dcamera.picture (default: stubs/sample.png); -Dlanguages=SOURCE,TARGET is the pair saved before.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        // The value is split on commas into source and target; a value without a comma fails on
        // it[1].
        System.getProperty("languages")?.split(',')?.let { languages(it[0], it[1]) }
        launch(picture = System.getProperty("camera.picture") ?: SAMPLE)
        print("started")
        System.getProperty("clicks")?.split(',')?.filter { it.isNotBlank() }?.forEach { name ->
            click(activity.resources.getIdentifier(name.trim(), "id", activity.packageName))
            // Waiting here means a click that keeps the screen translating for more than 20 s
            // stops the run with "timed out".
            idleUntil { translated() }
            print("after clicking $name")
        }
    }

    private fun print(title: String) {
        println("== $title: status ${fragment.currentStatus}")
        fragment.mCompleteResult?.let { result ->
            result.lines.zip(result.translations).forEach { (line, translation) ->
                println("overlay draws \"$translation\" over \"${line.text}\" at ${line.boundingBox}")
            }
        }
        show(activity.window.decorView, "")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { show(it.window!!.decorView, "dialog: ") }
    }

    private fun show(view: View, indent: String) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown) return
        // A view without an id is not printed, but its children still are, at the same indent.
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else null
        if (id != null) {
            // Only the properties that apply to the view's type are listed; a capture button
            // prints result or camera depending on its state.
            val state = listOfNotNull(
                (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { "text \"$it\"" },
                (view as? Checkable)?.let { "checked ${it.isChecked}" },
                (view as? CaptureButton)?.let { "state ${if (it.state == it.resultState) "result" else "camera"}" },
                (view as? WheelView)?.let { "selected ${it.getItem(it.selectedItemPosition)}" },
                (view as? ImageView)?.drawable?.let { "picture ${it.intrinsicWidth}x${it.intrinsicHeight}" }
            )
            println("$indent$id (${view.javaClass.simpleName}) ${state.joinToString(", ")}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), if (id != null) "$indent  " else indent)
    }
}
