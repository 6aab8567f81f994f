package photo.core.translate.base.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.core.os.LocaleListCompat
import com.photo.translation.R
import java.util.WeakHashMap

/**
 * Events, saved languages and small checks that the screens share. There is no analytics service here: events go
 * to the log.
 */
object Analytics {
    private const val TAG = "Analytics"
    private const val FAST_CLICK_MS = 500L
    private val lastClicks = WeakHashMap<View, Long>()

    fun trackEvent(name: String) {
        Log.i(TAG, name)
    }

    fun trackEvent(name: String, parameters: Map<String, String>) {
        Log.i(TAG, "$name $parameters")
    }

    fun trackEvent(name: String, status: Int, throwable: Throwable?) {
        Log.i(TAG, "$name status=$status", throwable)
    }

    fun toLocaleList(tags: Array<String>): LocaleListCompat =
        LocaleListCompat.forLanguageTags(tags.joinToString(","))

    /** Writes to the preferences that CameraFragment.readLanguage reads. */
    fun saveLanguage(context: Context, key: String, language: String) {
        context.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE).edit().putString(key, language).apply()
    }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** True for a click on view that follows the previous one on it within FAST_CLICK_MS. */
    fun isFastClick(view: View): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks.put(view, now)
        return last != null && now - last < FAST_CLICK_MS
    }

    /** AlertView's animations: the alert fades in and out, whatever its gravity. */
    @JvmStatic
    fun getAnimationResource(gravity: Int, exit: Boolean): Int =
        if (exit) R.anim.alert_exit else R.anim.alert_enter
}
