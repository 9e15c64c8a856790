/*
 * Opens the home screen as a launch would and lets queued work run. It then draws the window's
 * decor view into a bitmap saved as PNG, and prints each visible non-blank text in depth-first
 * order.
 */
package com.smart.vpn.fast.proxy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): runs the app the way the launcher does, with the backend
 * stand-in, until the home screen shows; writes target/start-screen.png and prints its texts.
 * Not part of the test suite (the name matches no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
class StartApp {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    @Test
    fun start() {
        val home = AppHost.launch()
        AppHost.pump(2000)
        val root = home.window.decorView
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out here.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        // PNG is lossless, so the quality of 100 has no effect; outputStream fails if the target
        // folder does not exist.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${home.javaClass.simpleName}, screenshot ${file.absolutePath}")
        texts(root).forEach { println("  text: $it") }
    }

    private fun texts(view: View): List<String> = when {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees add
        // nothing.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
