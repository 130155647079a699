/*
 * Sets the stored base URL from a system property, starts the app once and writes a settled frame
 * of its window to a PNG, with native graphics so the bitmap holds real rendering.
 */
package com.elmelix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.elmelix.app.data.api.SessionManager
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the README's start command. Launches MainActivity under Robolectric against the
 * base URL given as -Dfittrack.baseUrl and saves what shows to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenshotRun {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        SessionManager.init(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        // Without the property, the base URL already stored is kept.
        System.getProperty("fittrack.baseUrl")?.let { SessionManager.saveBaseUrl(it) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForIdle()
            // Drawn after waitForIdle, so the bitmap shows a settled frame rather than an early
            // empty one.
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the decor view's laid-out size, so the whole window is drawn
                // into it.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target").mkdirs()
                // The path is relative to the working directory of the test run; PNG is lossless,
                // so the quality value has no effect.
                File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}
