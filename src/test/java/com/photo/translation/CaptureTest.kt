/*
 * Covers the camera screen from launch through one capture: the first views and labels, a
 * successful translation of the sample, and the failures. The failures are no network, a picture
 * without text, a language pair the server refuses, and a camera that cannot take a picture. Each
 * test launches afresh and waits with idleUntil until the translating state has ended before it
 * checks the outcome.
 */
package com.photo.translation

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.cylerex.translate.camera.CameraFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The camera screen, and a capture read, translated and shown; with its checked mistakes. */
class CaptureTest : AppTest() {
    @Test
    fun startShowsTheCameraScreen() {
        launch()
        for (id in listOf(R.id.preview_container, R.id.btn_control, R.id.iv_select_image, R.id.iv_finish,
            R.id.torch_selector, R.id.language_selector)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
        // No pair has been saved here, so both bars show English.
        assertEquals("English", text(R.id.tv_source_language))
        assertEquals("English", text(R.id.tv_target_language))
        assertEquals("Capture", text(R.id.btn_control))
    }

    @Test
    fun captureTranslatesThePicture() {
        val fragment = captured()
        assertEquals(CameraFragment.STATE_RESULT_FROM_CAMERA_SUCCESS, fragment.currentStatus)
        val result = fragment.mCompleteResult!!
        // Lines come in reading order, and the next assertion checks that the first box lies
        // wholly above the second.
        assertEquals(listOf("Hello world", "The red house"), result.lines.map { it.text })
        assertEquals(listOf("Hola Mundo", "La casa roja"), result.translations)
        assertTrue(result.lines[0].boundingBox.bottom < result.lines[1].boundingBox.top)
        val overlay = fragment.binding.zoomPhotoView
        assertTrue(overlay.isShown)
        // assertSame checks that the overlay shows the very bitmap that translateOnto drew, not an
        // equal one.
        assertSame(result.renderResult, (overlay.drawable as BitmapDrawable).bitmap)
        assertEquals(fragment.binding.captureButton.resultState, fragment.binding.captureButton.state)
    }

    @Test
    fun offlineTakesNothing() {
        launch()
        // The network goes away only after launch, so the screen starts normally; the click is
        // then refused and the status stays at camera.
        offline()
        click(R.id.btn_control)
        assertEquals(activity.getString(R.string.network_unavailable), snackbar())
        assertEquals(CameraFragment.STATE_CAMERA, fragment.currentStatus)
    }

    @Test
    fun pictureWithoutTextShowsFailToast() {
        // A blank picture yields no lines, so the run fails and mCompleteResult is left null.
        launch(picture = "src/test/resources/pictures/blank.png")
        click(R.id.btn_control)
        idleUntil { translated() }
        assertEquals(CameraFragment.STATE_RESULT_FROM_CAMERA_FAIL, fragment.currentStatus)
        assertTrue(activity.findViewById<View>(R.id.fail_toast).isShown)
        assertEquals(activity.getString(R.string.no_content_identified), text(R.id.fail_toast_text))
        assertNull(fragment.mCompleteResult)
        // Moving the clock on by 2000 ms is enough for the fail toast to hide itself.
        idle(2000)
        assertFalse(activity.findViewById<View>(R.id.fail_toast).isShown)
    }

    @Test
    fun refusedTranslationShowsTheServersMessage() {
        // The server refuses en-fr, and its own message is shown unchanged in the toast.
        languages("en", "fr")
        launch()
        click(R.id.btn_control)
        idleUntil { translated() }
        assertEquals(CameraFragment.STATE_RESULT_FROM_CAMERA_FAIL, fragment.currentStatus)
        assertEquals("unsupported language pair en-fr", text(R.id.fail_toast_text))
    }

    @Test
    fun cameraErrorAlertClosesTheScreen() {
        // Without a picture property the camera cannot take a picture; confirming the
        // camera_unavailable alert finishes the activity.
        launch(picture = null)
        click(R.id.btn_control)
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.camera_unavailable), alert.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }
}
