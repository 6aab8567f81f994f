package com.photo.translation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cylerex.translate.camera.CameraFragment

/**
 * The launcher: hosts the camera screen, which also takes a picture shared to the app (ACTION_SEND image/ *).
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, CameraFragment()).commit()
        }
    }
}
