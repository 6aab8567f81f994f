/*
 * Exercises the result view and the paths around it. It checks the torch as driven by the
 * checkbox, a capture and a pause, and tapping between the overlay and the plain photo. It checks
 * pinch zoom and a drag that ends in a fling, both of which keep the two views' matrices equal,
 * and each way of leaving a result. Finally it checks PhotoViewController's scale limits and edge
 * flags on a bare PhotoView. touch builds multi-pointer MotionEvents from flat coordinate pairs,
 * so gestures replay with exact times and positions.
 */
package com.photo.translation

import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import app.core.base.widget.view.photo.PhotoViewController
import com.cylerex.translate.base.view.photoview.PhotoView
import com.cylerex.translate.camera.CameraFragment
import com.cylerex.translate.camera.view.CameraView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import photo.core.translate.camera.engine.controls.FlashMode

/** The torch, the result view, and the way back to the preview; the photo controller's rules. */
class ResultViewTest : AppTest() {
    /** One touch event at time t with a pointer at each (x, y) of points. */
    private fun touch(view: View, action: Int, t: Long, vararg points: Float) {
        // points is flat x, y pairs, and pointer ids run from 0; a trailing odd value is dropped
        // by the integer division.
        val count = points.size / 2
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1] } }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    private fun tap(view: View) {
        val t = now()
        touch(view, MotionEvent.ACTION_DOWN, t, 100f, 200f)
        touch(view, MotionEvent.ACTION_UP, t + 50, 100f, 200f)
        // 500 ms carries the clock past GestureDetector's double-tap timeout, so the tap is
        // confirmed as a single tap.
        idle(500)
    }

    @Test
    fun torchFollowsTheBoxTheCaptureAndThePause() {
        languages("en", "es")
        launch()
        val camera = activity.findViewById<CameraView>(R.id.preview_container)
        val box = activity.findViewById<CheckBox>(R.id.torch_selector)
        click(R.id.torch_selector)
        assertEquals(FlashMode.TORCH, camera.flash)
        click(R.id.btn_control)
        // A capture turns the torch off, and leaving the result turns it back on because the box
        // is still checked.
        assertEquals(FlashMode.OFF, camera.flash)
        idleUntil { translated() }
        click(R.id.iv_finish)
        assertEquals(FlashMode.TORCH, camera.flash)
        assertTrue(box.isChecked)
        // Pausing turns the torch off and also unchecks the box.
        controller.pause()
        assertEquals(FlashMode.OFF, camera.flash)
        assertFalse(box.isChecked)
        camera.setFlash(FlashMode.TORCH) // the camera's own change
        // The box follows the camera's flash event, not only its own clicks.
        assertTrue(box.isChecked)
    }

    @Test
    fun resultViewTogglesZoomsAndPans() {
        val fragment = captured()
        val photo = fragment.binding.photoView
        val overlay = fragment.binding.zoomPhotoView
        // A tap on the overlay hides it and shows the plain photo; a tap on the photo brings the
        // overlay back.
        tap(overlay)
        assertFalse(overlay.isShown)
        tap(photo)
        assertTrue(overlay.isShown)

        var t = now()
        touch(overlay, MotionEvent.ACTION_DOWN, t, 110f, 235f)
        // The action is combined with pointer index 1 in the index bits above bit 8. The fingers
        // start 100 px apart and spread 20 px each per step over five steps to 300 px, a threefold
        // spread, which is why the scale check uses 1.5.
        touch(overlay, MotionEvent.ACTION_POINTER_DOWN or (1 shl 8), t, 110f, 235f, 210f, 235f)
        for (i in 1..5) touch(overlay, MotionEvent.ACTION_MOVE, t + 20 * i, 110f - 20 * i, 235f, 210f + 20 * i, 235f)
        touch(overlay, MotionEvent.ACTION_POINTER_UP or (1 shl 8), t + 120, 10f, 235f, 310f, 235f)
        touch(overlay, MotionEvent.ACTION_UP, t + 120, 10f, 235f)
        assertTrue(overlay.attacher.scale > 1.5f)
        // The plain photo copies the overlay's matrix, so both show the same part of the picture.
        assertEquals(overlay.imageMatrix, photo.imageMatrix)

        idle(1000)
        t = now()
        val before = overlay.displayRect
        touch(overlay, MotionEvent.ACTION_DOWN, t, 100f, 200f)
        // Three 20 px steps over 40 ms move the picture 60 px right, fast enough to fling, so the
        // left edge keeps moving after release.
        for (i in 1..3) touch(overlay, MotionEvent.ACTION_MOVE, t + 10 * i, 100f + 20 * i, 200f)
        touch(overlay, MotionEvent.ACTION_UP, t + 40, 160f, 200f)
        val dragged = overlay.displayRect
        assertTrue(dragged.left > before.left)
        idle(1000) // the fling goes on
        assertTrue(overlay.displayRect.left > dragged.left)
        assertEquals(overlay.imageMatrix, photo.imageMatrix)
    }

    @Test
    fun leavingTheResultReturnsToThePreview() {
        val fragment = captured()
        // If the previous way of leaving ended in the preview, a new capture brings a result back
        // before the next way is tried.
        for (leave in listOf({ click(R.id.btn_control) }, { click(R.id.iv_finish) },
            { activity.onBackPressedDispatcher.onBackPressed() })) {
            if (fragment.currentStatus == CameraFragment.STATE_CAMERA) {
                click(R.id.btn_control)
                idleUntil { translated() }
            }
            leave()
            assertEquals(CameraFragment.STATE_CAMERA, fragment.currentStatus)
            assertEquals("Capture", text(R.id.btn_control))
            assertTrue(activity.findViewById<View>(R.id.torch_selector).isShown)
        }
        // From the preview, iv_finish finishes the activity.
        click(R.id.iv_finish)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backInThePreviewFinishes() {
        launch()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun controllerKeepsScaleAndBounds() {
        val view = PhotoView(RuntimeEnvironment.getApplication(), null)
        view.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888))
        view.layout(0, 0, 200, 100) // the picture fits at half size
        val controller = view.attacher
        // The edge flags read 2 while the whole picture fits both ways, -1 when neither edge
        // shows, 0 at the left or top edge, and 1 at the right or bottom edge.
        assertEquals(2, controller.horizontalEdge)
        assertEquals(2, controller.verticalEdge)
        val pinch = PhotoViewController.GestureCallback(controller)
        // Factors of 10 and 0.01 are clamped to MAX_SCALE and MIN_SCALE; doubling from the minimum
        // then leaves neither horizontal edge in view.
        pinch.onScale(10f, 100f, 50f, 0f, 0f)
        assertEquals(PhotoViewController.MAX_SCALE, controller.scale, 0.001f)
        pinch.onScale(0.01f, 100f, 50f, 0f, 0f)
        assertEquals(PhotoViewController.MIN_SCALE, controller.scale, 0.001f)
        pinch.onScale(2f, 100f, 50f, 0f, 0f)
        assertEquals(-1, controller.horizontalEdge)
        // updateDisplayMatrix pulls an overshoot back, so a shift of 1000 px down and right ends
        // with the left and top at 0.
        controller.transformMatrix.postTranslate(1000f, 1000f)
        controller.updateDisplayMatrix()
        assertEquals(0f, view.displayRect.left, 0.001f)
        assertEquals(0f, view.displayRect.top, 0.001f)
        assertEquals(0, controller.horizontalEdge)
        controller.transformMatrix.postTranslate(-1000f, -1000f)
        controller.updateDisplayMatrix()
        assertEquals(200f, view.displayRect.right, 0.001f)
        assertEquals(1, controller.verticalEdge)
        // The right edge sits at 200 while the left is not at 0, so the picture is still wider
        // than the view.
        assertNotEquals(0f, view.displayRect.left)
    }
}
