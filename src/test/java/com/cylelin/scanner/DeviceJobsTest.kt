/*
 * Drives the camera scan and receipt-photo flows of MainActivity under Robolectric, with each test
 * starting from a login made through Jobs. The camera is steered by the digiqrfi.camera system
 * property. The bound camera's frame loop reads that picture path on each pass, so a test can
 * change the scene while it runs, and noScene clears it afterwards. Photo tests answer the
 * activity started for a result themselves, with either a gallery Uri or a camera bitmap.
 */
package com.cylelin.scanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.camera.lifecycle.ProcessCameraProvider
import com.cylelin.scanner.Jobs.lines
import com.cylelin.scanner.Jobs.loggedIn
import com.cylelin.scanner.Jobs.qrPicture
import com.cylelin.scanner.Jobs.receiptPicture
import com.cylelin.scanner.Jobs.receiptUrl
import com.cylelin.scanner.Jobs.settle
import com.cylelin.scanner.host.HostRunner
import com.cylelin.scanner.host.ShadowProcessCameraProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceJobsTest {
    /**
     * These footer lines are in the form the photo tests expect to be read: the total 1.234,56
     * becomes 1234.56, the digits after 10: become the buyer PIB, and the dashed line ends the
     * footer.
     */
    private val receipt = arrayOf(
        "укупно за уплату: 1.234,56",
        "Купац ИД: 10:123456789",
        "ПИБ: 100200300",
        "ПФР време: 5.3.2026. 10:15:00",
        "------------------------------",
    )

    /**
     * Clears the scene so that a camera bound in a later test gets no frames of this test's
     * picture.
     */
    @After
    fun noScene() {
        System.clearProperty("digiqrfi.camera")
    }

    /**
     * isBound on this shadow tells whether an analysis use case is bound and unbindAll has not run
     * since.
     */
    private fun camera(a: MainActivity): ShadowProcessCameraProvider =
        Shadow.extract(ProcessCameraProvider.getInstance(a).get())

    private fun scanning(): MainActivity {
        val a = loggedIn()
        // The permission is granted first, so the scan click binds the camera without any
        // permission request to answer.
        shadowOf(a.application).grantPermissions(Manifest.permission.CAMERA)
        a.binding.btnScan.performClick()
        settle()
        return a
    }

    /**
     * which picks the dialog item: 0 for the camera and 1 for the gallery in these tests. The
     * result comes back as RESULT_OK.
     */
    private fun chooseOcr(a: MainActivity, which: Int, result: Intent?) {
        a.binding.btnPhoto.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(dialog.listView).performItemClick(which)
        val request = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, result)
        // A quiet network is not enough here, because recognition runs on a worker thread. The
        // dash appears only in the success prompt, and the prefix starts the error text.
        settle { a.binding.ocrStatus.text.contains("—") || a.binding.ocrStatus.text.startsWith("OCR грешка") }
    }

    @Test
    fun scanProcessesFirstCodeStopsAndIgnoresItAgainWithin2500ms() {
        val a = scanning()
        assertTrue(camera(a).isBound)
        assertEquals(View.VISIBLE, a.binding.reader.visibility)
        // Within one 100 ms pass of the frame loop, the analyzer gets this QR, which holds counter
        // 201 and buyer PIB 200000201.
        System.setProperty("digiqrfi.camera", qrPicture(receiptUrl(201, "10:200000201")).path)
        settle { a.binding.status.text == a.getString(R.string.done) }
        assertEquals("Фирма 200000201 (ПИБ 200000201)", lines(a)[0])
        assertFalse(camera(a).isBound)
        assertEquals(View.VISIBLE, a.binding.btnScan.visibility)
        // The same QR stays in view. About a second of frames, well inside the 2500 ms window,
        // must add no second log entry.
        a.binding.btnScan.performClick()
        Thread.sleep(1000)
        settle()
        assertEquals(1, a.binding.log.childCount)
        assertTrue(camera(a).isBound)
        a.binding.btnStop.performClick()
        assertFalse(camera(a).isBound)
        assertEquals(View.GONE, a.binding.reader.visibility)
    }

    @Test
    fun logoutStopsScanning() {
        val a = scanning()
        a.binding.btnLogout.performClick()
        settle()
        assertFalse(camera(a).isBound)
        assertEquals(View.GONE, a.binding.btnStop.visibility)
    }

    @Test
    fun deniedCameraPermissionIsShownInStatus() {
        val a = loggedIn()
        a.binding.btnScan.performClick()
        // Without the grant, the click asks for CAMERA, and the test answers that request as
        // denied by calling the callback directly.
        val request = shadowOf(a).lastRequestedPermission
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(a.getString(R.string.camera_permission), a.binding.status.text.toString())
    }

    @Test
    fun galleryPhotoFillsFormAndSendingFilesItWithImage() {
        val a = loggedIn()
        chooseOcr(a, 1, Intent().setData(Uri.fromFile(receiptPicture(*receipt))))
        assertEquals(View.VISIBLE, a.binding.ocrForm.visibility)
        assertEquals("ПИБ купца препознат — потврди.", a.binding.ocrStatus.text.toString())
        assertEquals("123456789", a.binding.inBuyerPib.text.toString())
        assertEquals("100200300", a.binding.inSellerPib.text.toString())
        assertEquals("1234.56", a.binding.inIznos.text.toString())
        a.binding.btnObradiOcr.performClick()
        settle()
        assertEquals("Готово (OCR).", a.binding.status.text.toString())
        assertTrue(lines(a)[2].startsWith("Трошак бр. 1/2026 • износ 1234.56"))
        assertTrue((a.binding.log.getChildAt(0) as TextView).text.endsWith("(OCR)"))
        // Reads the archive through the app's own API client to check the first item's seller PIB
        // and then the content type of its image.
        val item = Jobs.app.api.parseArhiva(kotlinx.coroutines.runBlocking { Jobs.app.api.arhivaLista() }.data).first()
        assertEquals("100200300", item.sellerPib)
        val image = URL(item.url).openConnection() as HttpURLConnection
        // The picked file is a PNG, yet the stored image must be served as image/jpeg.
        assertEquals("image/jpeg", image.contentType)
    }

    @Test
    fun cameraPhotoFillsForm() {
        val a = loggedIn()
        val bytes = receiptPicture(*receipt).readBytes()
        // The bitmap goes back in the data extra, which is where a camera capture intent puts its
        // thumbnail.
        val photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        chooseOcr(a, 0, Intent().putExtra("data", photo))
        assertEquals("123456789", a.binding.inBuyerPib.text.toString())
        assertEquals("1234.56", a.binding.inIznos.text.toString())
    }

    @Test
    fun unreadableImageShowsOcrError() {
        val a = loggedIn()
        chooseOcr(a, 1, Intent().setData(Uri.fromFile(File("/nonexistent/racun.png"))))
        assertTrue(a.binding.ocrStatus.text.startsWith("OCR грешка:"))
        assertEquals(View.GONE, a.binding.ocrForm.visibility)
    }

    @Test
    fun ocrFormRefusesBuyerPibThatIsNotNineDigits() {
        val a = loggedIn()
        // Five digits fail the nine-digit check before any request is made, so nothing is logged.
        a.binding.inBuyerPib.setText("12345")
        a.binding.btnObradiOcr.performClick()
        settle()
        assertEquals(a.getString(R.string.buyer_pib_must_9), a.binding.status.text.toString())
        assertEquals(0, a.binding.log.childCount)
    }
}
