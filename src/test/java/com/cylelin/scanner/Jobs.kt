/*
 * Helpers for the Robolectric tests: launching MainActivity against StubServer, logging in through
 * the UI, waiting for work to finish, and building receipt URLs, QR pictures and receipt photos.
 * Every helper that clicks ends in settle, which runs the main looper until OkHttp has no call in
 * flight.
 */
package com.cylelin.scanner

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cylelin.scanner.api.Http
import com.cylelin.scanner.host.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import javax.imageio.ImageIO

/** Test helpers: the app as launched against the server stand-in, and fiscal receipt URLs. */
object Jobs {
    const val PIB = "100000001"
    const val PASS = "lozinka1"

    val app get() = RuntimeEnvironment.getApplication() as DigiQrfiApp

    fun launch(intent: Intent? = null, api: String = StubServer.base): MainActivity {
        app.prefs.apiBase = api
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { settle() }
    }

    /** Runs the main looper until no request is under way and [until] holds. */
    fun settle(until: () -> Boolean = { true }) {
        // until is asked only after three passes in a row, each 20 ms of sleep apart, have seen no
        // running OkHttp call. Any running call resets that count, and after 20 s check throws an
        // IllegalStateException.
        val end = System.currentTimeMillis() + 20_000
        var quiet = 0
        while (quiet < 3 || !until()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            quiet = if (Http.client.dispatcher.runningCallsCount() == 0) quiet + 1 else 0
            Thread.sleep(20)
        }
    }

    fun loggedIn(intent: Intent? = null): MainActivity {
        val a = launch()
        a.binding.inPib.setText(PIB)
        a.binding.inPass.setText(PASS)
        a.binding.btnLogin.performClick()
        settle { a.binding.viewMain.visibility == View.VISIBLE }
        // With an intent, a second activity is launched after login, so it starts with the session
        // already held and handles the intent as a logged-in user.
        return if (intent == null) a else launch(intent)
    }

    fun process(a: MainActivity, url: String) {
        a.binding.inUrl.setText(url)
        a.binding.btnObradi.performClick()
        settle()
    }

    fun lines(a: MainActivity) = (0 until a.binding.result.childCount).map { (a.binding.result.getChildAt(it) as TextView).text.toString() }

    /** A verification URL whose vl holds a receipt with that counter and buyer id. */
    fun receiptUrl(counter: Int, buyerId: String, amount: Long = 12_345_600): String {
        val id = buyerId.toByteArray()
        // Fields in order: byte 3, two 8-byte codes, then the counter twice, the amount and a time
        // as little-endian numbers, then two zero bytes, the id length and the id. For example,
        // 10:200000101 gives 12 id bytes, so 56 of 72 bytes are written and the last 16 stay zero.
        val vl = ByteBuffer.allocate(60 + id.size).order(ByteOrder.LITTLE_ENDIAN)
            .put(3).put("AB12CD34".toByteArray()).put("EF56GH78".toByteArray())
            .putInt(counter).putInt(counter).putLong(amount).putLong(1_765_900_000_000)
            .put(0).put(0).put(id.size.toByte()).put(id)
        // The Base64 text is URL-encoded because its +, / and = characters would otherwise break
        // the vl query value.
        val b64 = URLEncoder.encode(Base64.getEncoder().encodeToString(vl.array()), "UTF-8")
        return "${StubServer.base}/v/?vl=$b64"
    }

    /** A PNG of a QR code holding [text], for the camera stand-in to see. */
    fun qrPicture(text: String): File {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 480, 480)
        val img = BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB)
        // A set module is drawn black (0), and every other pixel is drawn white.
        for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m[x, y]) 0 else 0xffffff)
        return File.createTempFile("qrcode", ".png").also { ImageIO.write(img, "png", it) }
    }

    /** A PNG of a receipt whose footer, below 42% of its height, holds these lines. */
    fun receiptPicture(vararg footer: String): File {
        val img = BufferedImage(900, 1400, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, img.width, img.height)
        g.color = Color.BLACK
        g.font = Font("DejaVu Sans", Font.PLAIN, 34)
        // Baselines start at 680 of 1400 pixels, about 49%, which is below the 42% line at 588,
        // and each following line is 60 pixels lower.
        footer.forEachIndexed { i, line -> g.drawString(line, 40, 680 + i * 60) }
        return File.createTempFile("racun", ".png").also { ImageIO.write(img, "png", it) }
    }
}
