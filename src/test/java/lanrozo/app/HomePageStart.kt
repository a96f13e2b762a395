/*
 * Config properties are stored before the launch, and the extras are parsed into Boolean or String
 * pairs and passed to launch. Then the visible views, title, paywall and started intent are
 * printed, and the window is drawn to a PNG.
 */
package lanrozo.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import hashtagmanager.app.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, not a test: launches the home page as Android would, with the extras of
 * -Dextras=KEY=value,... and the config of -Dconfig.KEY=value, prints what shows and writes
 * target/home-page.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomePageStart {

    @Test
    fun start() {
        // Stored first so the launch already reads them.
        System.getProperties().stringPropertyNames().filter { it.startsWith("config.") }
            .forEach { config(it.removePrefix("config."), System.getProperty(it)) }
        // Example: -Dextras=FROM_WALKTHROUGH=true,PAGE_DEEP_LINK=message_center gives true as a
        // Boolean and message_center as a String; entries with no = are dropped.
        val extras = System.getProperty("extras", "").split(',').filter { '=' in it }.map {
            val value = it.substringAfter('=')
            it.substringBefore('=') to (value.toBooleanStrictOrNull() ?: value)
        }
        val activity = launch(*extras.toTypedArray())
        // Keeps the names of views whose own visibility is VISIBLE, even if a parent hides them.
        val shown = mapOf("pager" to R.id.pager, "tag collection" to R.id.frame_layout, "tabs" to R.id.tabLayout,
            "message-center icon" to R.id.mc_icon, "home info" to R.id.ly_info_home, "update info" to R.id.ly_info_update)
            .filterValues { activity.view(it).visibility == View.VISIBLE }.keys
        println("title: ${activity.title()}\nshown: $shown\npaywall: ${paywallShown()}\nstarted: ${activity.started()}")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/home-page.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
