/*
 * Checks two screens reached from the camera screen. The first is ContrastActivity, opened from
 * the torch selector once a result shows, whose table pairs each recognized line with its
 * translation. The second is AlertView, driven by hand through its enter animation, its two
 * buttons and its exit animation. The alert test attaches the root view and sets showing itself,
 * then checks the listener calls and what the exit listener undoes.
 */
package com.photo.translation

import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import app.core.base.widget.view.alert.AlertListener
import app.core.base.widget.view.alert.AlertView
import com.cylerex.translate.ocr.result.ContrastActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The contrast screen after a result, and AlertView for callers. */
class ContrastAlertTest : AppTest() {
    @Test
    fun contrastEntryListsEachTextBesideItsTranslation() {
        captured()
        // Once a result shows, clicking the torch selector starts ContrastActivity.
        assertTrue(activity.findViewById<View>(R.id.torch_selector).isShown)
        click(R.id.torch_selector)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ContrastActivity::class.java.name, intent.component!!.className)
        // Robolectric only records the started intent, so the test builds the contrast activity
        // from that intent itself.
        val contrast = Robolectric.buildActivity(ContrastActivity::class.java, intent).setup().get()
        val table = contrast.findViewById<TableLayout>(R.id.contrast_table)
        // Each TableRow is read as the texts of its TextViews, giving one list per row with the
        // source text first and the translation second.
        val rows = (0 until table.childCount).map { row ->
            (table.getChildAt(row) as TableRow).let { (0 until it.childCount).map { i -> (it.getChildAt(i) as TextView).text.toString() } }
        }
        assertEquals(listOf(listOf("Hello world", "Hola Mundo"), listOf("The red house", "La casa roja")), rows)
    }

    @Test
    fun alertCallsItsListenerAndLeavesAfterTheExitAnimation() {
        launch()
        val calls = mutableListOf<Pair<String, AlertView>>()
        val alert = AlertView(activity, object : AlertListener {
            override fun onConfirm(alertView: AlertView) { calls += "confirm" to alertView }
            override fun onCancel(alertView: AlertView) { calls += "cancel" to alertView }
        })
        // The alert is shown by hand: the root view goes into the decor view, the enter animation
        // starts and showing is set.
        alert.decorView.addView(alert.alertRootView)
        alert.alertRootView.startAnimation(alert.enterAnimation)
        alert.showing = true
        idle()
        val confirm = alert.alertRootView.findViewById<TextView>(R.id.confirm)
        val cancel = alert.alertRootView.findViewById<TextView>(R.id.cancel)
        assertTrue(confirm.isShown && cancel.isShown)
        assertEquals(listOf("Confirm", "Cancel"), listOf(confirm.text.toString(), cancel.text.toString()))
        confirm.performClick()
        cancel.performClick()
        // Calls arrive in click order, and each passes the alert itself, which is what assertSame
        // checks.
        assertEquals(listOf("confirm", "cancel"), calls.map { it.first })
        calls.forEach { assertSame(alert, it.second) }

        // The exit animation's listener is what detaches the root view and clears showing when it
        // ends; idle(1000) lets the animation run out.
        alert.exitAnimation.setAnimationListener(alert.animationListener)
        alert.contentContainer.startAnimation(alert.exitAnimation)
        idle(1000)
        assertNull(alert.alertRootView.parent as ViewGroup?)
        assertTrue(!alert.showing)
    }
}
