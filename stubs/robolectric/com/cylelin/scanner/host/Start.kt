// The start command: Robolectric stands in for Android here. It starts the server stand-in, launches
// the real DigiQrfiApp and MainActivity with the API base pointed at it, logs in through the form
// when PIB and PASS are set in the environment, and saves what the screen shows to target/screen.png.
// Run with `mvn -B test-compile exec:exec@start`.
package com.cylelin.scanner.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.cylelin.scanner.DigiQrfiApp
import com.cylelin.scanner.MainActivity
import com.cylelin.scanner.api.Http
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        (RuntimeEnvironment.getApplication() as DigiQrfiApp).prefs.apiBase = StubServer.base
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val pib = System.getenv("PIB")
        if (pib != null) {
            activity.binding.inPib.setText(pib)
            activity.binding.inPass.setText(System.getenv("PASS").orEmpty())
            activity.binding.btnLogin.performClick()
            settle()
        }
        val decor = activity.window.decorView
        val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(screen))
        File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Server stand-in: ${StubServer.base}; screen saved to target/screen.png")
    }

    private fun settle() {
        repeat(3) {
            do {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            } while (Http.client.dispatcher.runningCallsCount() > 0)
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
