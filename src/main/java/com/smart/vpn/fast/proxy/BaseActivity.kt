/*
 * Base activity that always paints the status bar black and hides the status and navigation bars
 * only when a subclass overrides shouldHideSystemBars to return true.
 */
package com.smart.vpn.fast.proxy

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shouldHideSystemBars()) {
            val window = window
            val decorView = window.decorView
            // On API 30 and above, the platform controller is wrapped, and a null controller skips
            // hiding; older versions build the compat controller from the window and decor view.
            val controller = if (Build.VERSION.SDK_INT >= 30)
                window.insetsController?.run(WindowInsetsControllerCompat::toWindowInsetsControllerCompat)
            else
                WindowInsetsControllerCompat(window, decorView)
            controller?.hide(WindowInsetsCompat.Type.systemBars())
        }
        window.statusBarColor = Color.parseColor("#000000")
    }

    open fun shouldHideSystemBars() = false
}
