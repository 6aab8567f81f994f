/*
 * Hides the camera fragment's failure toast; ImageLoadListener posts it after load failures.
 */
package com.cylerex.translate.camera

import androidx.core.view.isVisible

class HideFailToastTask(val listener: ImageLoadListener) : Runnable {
    override fun run() {
        listener.fragment.binding.failToast.isVisible = false
    }

}
