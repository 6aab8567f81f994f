/*
 * Covers pictures that reach the fragment without the camera. They are picked through ACTION_PICK,
 * shared with ACTION_SEND at launch, handed over in screenshot mode, stored rotated with EXIF, or
 * missing altogether. One test covers the case where no app answers the pick. assertGalleryResult
 * is the shared check for the successful paths: the gallery success state, the Spanish
 * translations of the sample and a shown overlay.
 */
package com.photo.translation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.cylerex.translate.camera.CameraFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Pictures from the gallery, shared to the app, in screenshot mode, and one that fails. */
class GalleryTest : AppTest() {
    /**
     * A file URI of the sample, as a picker or a sharing app would hand it over.
     */
    private val sample = Uri.fromFile(File(SAMPLE).absoluteFile)

    private fun assertGalleryResult() {
        idleUntil { translated() }
        assertEquals(CameraFragment.STATE_RESULT_FROM_GALLERY_SUCCESS, fragment.currentStatus)
        assertEquals(listOf("Hola Mundo", "La casa roja"), fragment.mCompleteResult!!.translations)
        assertTrue(fragment.binding.zoomPhotoView.isShown)
    }

    @Test
    fun pickedPictureIsTranslated() {
        languages("en", "es")
        launch()
        click(R.id.iv_select_image)
        // The picker is only recorded, so the test answers it with receiveResult, carrying the
        // sample URI in the result data.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(sample))
        assertGalleryResult()
    }

    @Test
    fun pickedPictureIsShownByItsExifRotation() {
        launch()
        fragment.setImageFromGallery(Uri.fromFile(File("src/test/resources/pictures/rotated.jpg").absoluteFile))
        idleUntil { translated() }
        // stored on its side (200x480) with EXIF orientation 90: shown upright, wider than high
        val photo = fragment.binding.photoView.drawable
        assertTrue(photo.intrinsicWidth > photo.intrinsicHeight)
    }

    @Test
    fun noPickerAppShowsGalleryNotFound() {
        launch()
        // With checkActivities(true), starting an intent that no activity resolves throws, which
        // sends the fragment down its gallery_not_found path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        click(R.id.iv_select_image)
        assertEquals(activity.getString(R.string.gallery_not_found), text(R.id.fail_toast_text))
        // After 2000 ms the toast is GONE, not merely invisible.
        idle(2000)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fail_toast).visibility)
    }

    @Test
    fun sharedPictureIsTranslatedAtOnce() {
        languages("en", "es")
        // A shared picture is translated straight from the launch intent, with no click.
        launch(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, sample))
        assertGalleryResult()
    }

    @Test
    fun screenshotModeFinishesOnLeavingTheResult() {
        languages("en", "es")
        launch()
        // In screenshot mode, leaving the result with iv_finish finishes the activity instead of
        // returning to the preview.
        fragment.setScreenShotMode(true)
        fragment.setImageFromShot(sample)
        assertGalleryResult()
        click(R.id.iv_finish)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun brokenPictureShowsTheFailureAndLeadsBack() {
        // legacy graphics decode any bytes, so only a picture that is gone fails to load here
        val broken = File.createTempFile("broken", ".jpg").apply { delete() }
        launch()
        fragment.setImageFromGallery(Uri.fromFile(broken))
        idleUntil { translated() }
        assertEquals(CameraFragment.STATE_RESULT_FROM_GALLERY_FAIL, fragment.currentStatus)
        assertTrue(activity.findViewById<View>(R.id.fail_toast).isShown)
        // ifEmpty turns an empty message into null, so any non-empty failure text passes, whatever
        // its wording.
        assertNotNull(text(R.id.fail_toast_text).ifEmpty { null })
        // Back from a failed gallery result returns to the camera state with the Capture label.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(CameraFragment.STATE_CAMERA, fragment.currentStatus)
        assertEquals("Capture", text(R.id.btn_control))
    }
}
