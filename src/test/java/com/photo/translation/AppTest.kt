/*
 * Base class for the Robolectric screen tests. It starts the translation server once per class and
 * launches MainActivity with a chosen picture for the camera. Its helpers drive the main looper,
 * click views, read text, save a language pair and cut the network. Subclasses call launch or
 * captured first, because activity and fragment read the controller that launch assigns. The
 * camera picture travels through a system property, so it has to be set before the activity is
 * built.
 */
package com.photo.translation

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.net.ConnectivityManager
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import photo.core.translate.base.util.Analytics
import android.view.View
import com.cylerex.translate.camera.CameraFragment
import com.cylerex.translate.camera.view.CameraView
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import translationserver.TranslationServer
import java.io.File
import java.net.BindException
import java.time.Duration

/** Starts the app as the launcher does, with the stand-ins of stubs/ running. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        /**
         * A relative path, turned into an absolute one in launch against the working directory.
         */
        const val SAMPLE = "stubs/sample.png"

        @JvmStatic
        @BeforeClass
        fun startServer() {
            try {
                TranslationServer.start(TranslationServer.DEFAULT_PORT)
            } catch (e: BindException) {
                // already running in this JVM or beside it
            }
        }
    }

    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    /**
     * The first fragment is taken as the camera screen, and the cast fails if another fragment
     * comes first.
     */
    val fragment get() = activity.supportFragmentManager.fragments.first() as CameraFragment

    fun launch(intent: Intent? = null, picture: String? = SAMPLE): CameraFragment {
        // A null picture clears the property; the camera-error test relies on this so that a
        // capture fails.
        if (picture == null) System.clearProperty(CameraView.PICTURE_PROPERTY)
        else System.setProperty(CameraView.PICTURE_PROPERTY, File(picture).absolutePath)
        // setup drives the activity through its lifecycle until it is visible, and the looper is
        // then drained.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return fragment
    }

    /** Runs the main looper until condition holds, for at most 20 s of background work. */
    fun idleUntil(condition: () -> Boolean) {
        // Wall-clock time bounds the wait because recognition and translation run off the main
        // thread. Each round drains the looper and then sleeps 20 ms to give that work time to
        // finish.
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        // A last idle runs callbacks posted during the final sleep; check throws "timed out" if
        // the condition still fails.
        idle()
        check(condition()) { "timed out" }
    }

    /** Runs what is due on the main looper, and moves the clock on by ms first. */
    fun idle(ms: Long = 0) {
        // idleFor moves the looper clock forward by ms and runs every task due by then; with 0 it
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    fun click(id: Int) {
        idle(600) // past the fast-click guard
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * The capture or gallery run counts as finished once the fragment has left both translating
     * states, whether it ended in success or failure.
     */
    fun translated() = fragment.currentStatus != CameraFragment.STATE_TRANSLATING_CAMERA &&
        fragment.currentStatus != CameraFragment.STATE_TRANSLATING_GALLERY

    /**
     * Uptime follows the looper clock, so touch events stamped with it line up with idle.
     */
    fun now() = SystemClock.uptimeMillis()

    fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun languages(source: String, target: String) {
        // Stores the pair under the same keys that the fragment reads at start and that
        // LanguageTest checks in prefer_camera.
        Analytics.saveLanguage(RuntimeEnvironment.getApplication(), "key_source_lang", source)
        Analytics.saveLanguage(RuntimeEnvironment.getApplication(), "key_target_lang", target)
    }

    fun offline() {
        // A null active network makes the app see no connection.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    }

    fun snackbar() = text(com.google.android.material.R.id.snackbar_text)

    /** A captured picture, recognized and translated. */
    fun captured(): CameraFragment {
        // The pair is saved before launch so that the fragment picks it up when it starts.
        languages("en", "es")
        launch()
        click(R.id.btn_control)
        idleUntil { translated() }
        return fragment
    }
}
