/*
 * A single screen logs in to a server, then sends receipt links to it, taken from the camera, the
 * clipboard, a typed field or the launching intent, and shows what the server decided. Camera
 * frames are analysed on one background executor, and the first usable code they decode stops the
 * camera and goes to obradiUrl. A photo can take the place of a link: OcrHelper fills an editable
 * form, and obradiOcr submits it. Both paths end in handleObradiResponse, which fills the result
 * area, the status line and a rolling log. The busy flag lets only one request run at a time. Two
 * collapsible panels load their lists from the server only when they are opened.
 */
package com.cylelin.scanner

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.cylelin.scanner.api.ArhivaItem
import com.cylelin.scanner.api.Prefs
import com.cylelin.scanner.databinding.ActivityMainBinding
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class MainActivity : AppCompatActivity() {

    /**
     * Inflated first in onCreate. Every other method reads views through it, so none of them may
     * run before onCreate.
     */
    internal lateinit var binding: ActivityMainBinding
    private lateinit var app: DigiQrfiApp
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var barcodeScanner: BarcodeScanner
    private var cameraProvider: ProcessCameraProvider? = null
    private var scanning = false
    /**
     * Opens the path from a decoded frame to obradiUrl. onDecoded closes it with compareAndSet, so
     * only one decode gets through per scan, and startScanInternal opens it again. It is atomic
     * because it is read on the analyzer executor.
     */
    private val scanGate = AtomicBoolean(true)
    /**
     * The last code that got through and its time in milliseconds, kept so that onDecoded can drop
     * the same code if it comes back within 2.5 s.
     */
    private var lastCode = ""
    private var lastAt = 0L
    /**
     * True while an obradiUrl or obradiOcr request is running. A second call made during that time
     * is dropped without a message.
     */
    private var busy = false
    private var passVisible = false
    /**
     * Image and date from the last OCR run. They have no editable field, so they are held here
     * until obradiOcr sends them together with the form values.
     */
    private var ocrImageDataUrl = ""
    private var ocrDatum = ""

    private lateinit var arhivaAdapter: ArhivaAdapter
    /**
     * The full archive list as last loaded. filterArhiva always filters this list, so the adapter
     * only ever holds a filtered copy.
     */
    private var arhivaAll: List<ArhivaItem> = emptyList()

    /**
     * If the user refuses, scanning does not start and the status line shows the permission
     * message in the error colour.
     */
    private val requestCamera =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) startScanInternal() else setStatus(getString(R.string.camera_permission), "err")
        }

    private val pickImage =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) runOcr(uri)
        }

    /**
     * A photo taken in place returns only a bitmap. It is turned into JPEG bytes at quality 90 so
     * that OcrHelper.recognize gets the same kind of input as a picked image does in runOcr.
     */
    private val takePicture =
        registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp ->
            if (bmp != null) lifecycleScope.launch {
                // The old form is hidden, so values from a previous OCR run are not shown while
                // the new run is going.
                binding.ocrForm.visibility = View.GONE
                binding.ocrStatus.text = "Читам рачун (OCR)…"
                try {
                    val out = ByteArrayOutputStream()
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)
                    val (fields, imageDataUrl) = OcrHelper.recognize(out.toByteArray())
                    applyOcrFields(fields, imageDataUrl)
                } catch (e: Exception) {
                    binding.ocrStatus.text = "OCR грешка: ${e.message}"
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        app = DigiQrfiApp.from(this)
        cameraExecutor = Executors.newSingleThreadExecutor()
        // The scanner reports only QR and Data Matrix codes. Other barcode formats in a frame are
        // ignored.
        barcodeScanner = BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE, Barcode.FORMAT_DATA_MATRIX)
                .build()
        )

        styleBrand()
        setupArhiva()
        bindClicks()
        restoreLoginFields()
        // Called last, because it may call showMain and obradiUrl, and both need the views and
        // click handlers set up above.
        checkSessionOnStart()
    }

    private fun styleBrand() {
        val s = SpannableString("ДигиQRFI")
        val accent = ContextCompat.getColor(this, R.color.accent)
        // Indexes 4 to 8 (end exclusive) cover the last four characters of the eight-character
        // string, so only "QRFI" takes the accent colour.
        s.setSpan(ForegroundColorSpan(accent), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.brandText.text = s
    }

    private fun setupArhiva() {
        arhivaAdapter = ArhivaAdapter()
        binding.arhivaList.layoutManager = GridLayoutManager(this, 3)
        binding.arhivaList.adapter = arhivaAdapter
    }

    private fun restoreLoginFields() {
        binding.inPib.setText(app.prefs.lastPib)
        binding.inUser.setText(app.prefs.lastUser)
        val apiSaved = app.prefs.apiBase
        // The default address is shown as an empty field. An empty field is turned back into
        // Prefs.DEFAULT_API in doLogin, so the default is stored as itself.
        binding.inApi.setText(if (apiSaved == Prefs.DEFAULT_API) "" else apiSaved)
    }

    private fun bindClicks() {
        binding.btnLogin.setOnClickListener { doLogin() }
        binding.inPass.setOnEditorActionListener { _, _, _ ->
            doLogin()
            true
        }
        binding.btnTogglePass.setOnClickListener { togglePass() }
        binding.btnLogout.setOnClickListener { doLogout() }
        binding.btnScan.setOnClickListener { startScan() }
        binding.btnStop.setOnClickListener { stopScan() }
        binding.btnPaste.setOnClickListener { pasteAndProcess() }
        binding.btnObradi.setOnClickListener { obradiUrl(binding.inUrl.text?.toString()?.trim().orEmpty()) }
        binding.btnPhoto.setOnClickListener { showPhotoChooser() }
        binding.btnObradiOcr.setOnClickListener { obradiOcr() }
        binding.promoLink.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://ledger-office.example/")))
        }

        binding.advancedHeader.setOnClickListener {
            togglePanel(binding.advancedPanel, binding.advancedChevron)
        }
        binding.ocrHeader.setOnClickListener {
            togglePanel(binding.ocrPanel, binding.ocrChevron)
        }
        binding.skipHeader.setOnClickListener {
            // Whether the panel is closed is read before togglePanel changes it, so the list loads
            // only when the panel opens, not when it closes.
            val open = binding.skipList.visibility != View.VISIBLE
            togglePanel(binding.skipList, binding.skipChevron)
            if (open) loadSkipList()
        }
        binding.arhivaHeader.setOnClickListener {
            val open = binding.arhivaPanel.visibility != View.VISIBLE
            togglePanel(binding.arhivaPanel, binding.arhivaChevron)
            if (open) loadArhiva()
        }
        binding.arhivaSearch.addTextChangedListener(SimpleTextWatcher { filterArhiva() })
    }

    private fun togglePanel(panel: View, chevron: TextView) {
        // Anything that is not VISIBLE counts as closed, so a panel that starts as INVISIBLE opens
        // on the first tap.
        val open = panel.visibility != View.VISIBLE
        panel.visibility = if (open) View.VISIBLE else View.GONE
        chevron.text = if (open) "▾" else "▸"
    }

    private fun togglePass() {
        passVisible = !passVisible
        val type = if (passVisible) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        binding.inPass.inputType = type
        // Moves the cursor back to the end of the text after the input type changes.
        binding.inPass.setSelection(binding.inPass.text?.length ?: 0)
    }

    private fun showMain(admin: Boolean) {
        // The login view and the main view are always opposites. The logout button follows the
        // main view.
        binding.viewLogin.visibility = if (admin) View.GONE else View.VISIBLE
        binding.viewMain.visibility = if (admin) View.VISIBLE else View.GONE
        binding.btnLogout.visibility = if (admin) View.VISIBLE else View.GONE
    }

    private fun checkSessionOnStart() {
        lifecycleScope.launch {
            try {
                val r = app.api.checkSession()
                // Http answers an unreachable server with status 0 rather than throwing.
                if (r.status == 0) throw IllegalStateException(r.error)
                // A missing or false "admin" flag, including a null body, counts as not logged in,
                // and the login view is shown.
                val admin = r.data?.optBoolean("admin") == true
                showMain(admin)
                // A code from the launching intent is processed only for a confirmed admin
                // session. Otherwise it is dropped.
                if (admin) handleIntentQr()
            } catch (e: Exception) {
                toast("Нема везе са сервером: ${e.message}", true)
                showMain(false)
            }
        }
    }

    private fun handleIntentQr() {
        val data = intent?.data
        // Order of precedence: the "qr" query parameter of the intent data, then a "qr" string
        // extra, then the "url" query parameter. The first non-null one is used.
        val qr = data?.getQueryParameter("qr")
            ?: intent?.getStringExtra("qr")
            ?: data?.getQueryParameter("url")
        if (!qr.isNullOrBlank()) obradiUrl(qr)
    }

    private fun doLogin() {
        val apiInput = binding.inApi.text?.toString().orEmpty().trim()
        // The API address is saved before the PIB is checked, so it is kept even when the login
        // stops at the PIB check below.
        app.prefs.apiBase = apiInput.ifBlank { Prefs.DEFAULT_API }

        // Every non-digit is removed, so "123-456 789" becomes "123456789" and passes the
        // nine-digit check.
        val pib = binding.inPib.text?.toString().orEmpty().replace(Regex("\\D"), "")
        val korisnik = binding.inUser.text?.toString().orEmpty().trim()
        val lozinka = binding.inPass.text?.toString().orEmpty()

        if (pib.length != 9) {
            binding.loginMsg.text = getString(R.string.pib_must_9)
            toast(getString(R.string.pib_must_9), true)
            return
        }
        binding.loginMsg.text = "Пријава…"
        app.prefs.lastPib = pib
        app.prefs.lastUser = korisnik

        lifecycleScope.launch {
            val r = app.api.login(pib, korisnik, lozinka)
            // The login counts as accepted when the call is ok and the body has either "admin" or
            // "success" set to true.
            if (r.ok && (r.data?.optBoolean("admin") == true || r.data?.optBoolean("success") == true)) {
                // The server must also confirm the session, otherwise the cookie was not kept.
                val check = app.api.checkSession()
                if (check.data?.optBoolean("admin") != true) {
                    val msg = r.formatError("Пријава успела, али сесија није сачувана (колачић).")
                    binding.loginMsg.text = msg
                    toast(msg, true)
                    showMain(false)
                    return@launch
                }
                binding.loginMsg.text = ""
                // The password field is cleared only after a confirmed login. A failed attempt
                // leaves it filled for another try.
                binding.inPass.setText("")
                toast(getString(R.string.logged_in), false)
                showMain(true)
            } else {
                val msg = r.formatError("Грешка пријаве")
                binding.loginMsg.text = msg
                toast(msg, true)
            }
        }
    }

    private fun doLogout() {
        lifecycleScope.launch {
            // The result of the logout call is not checked. The login view is shown and the camera
            // is stopped in any case.
            app.api.logout()
            showMain(false)
            stopScan()
        }
    }

    private fun startScan() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            startScanInternal()
        } else {
            requestCamera.launch(Manifest.permission.CAMERA)
        }
    }

    private fun startScanInternal() {
        scanning = true
        // Opens the gate again, because the previous successful decode closed it in onDecoded.
        scanGate.set(true)
        binding.reader.visibility = View.VISIBLE
        binding.btnScan.visibility = View.GONE
        binding.btnStop.visibility = View.VISIBLE

        val providerFuture = ProcessCameraProvider.getInstance(this)
        // The provider future finishes later, so binding happens on the main executor once it is
        // ready.
        providerFuture.addListener({
            cameraProvider = providerFuture.get()
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(binding.previewView.surfaceProvider)
            }
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            analysis.setAnalyzer(cameraExecutor) { imageProxy -> analyzeFrame(imageProxy) }
            try {
                // Whatever was bound before is unbound first, so starting a scan again does not
                // bind the use cases twice.
                cameraProvider?.unbindAll()
                cameraProvider?.bindToLifecycle(
                    this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis
                )
            } catch (e: Exception) {
                setStatus("Камера: ${e.message}", "err")
                // On a bind failure the buttons and the preview are reset through stopScan, and
                // the error stays in the status line.
                stopScan()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun stopScan() {
        scanning = false
        binding.btnScan.visibility = View.VISIBLE
        binding.btnStop.visibility = View.GONE
        binding.reader.visibility = View.GONE
        try {
            // Errors from unbinding are ignored, because stopScan also runs from onDestroy and
            // from doLogout, when the camera may not be bound.
            cameraProvider?.unbindAll()
        } catch (_: Exception) {
        }
    }

    @androidx.annotation.OptIn(markerClass = [ExperimentalGetImage::class])
    private fun analyzeFrame(imageProxy: ImageProxy) {
        // Every exit path closes the ImageProxy. CameraX sends no new frame to the analyzer until
        // the current one is closed.
        if (!scanning || !scanGate.get()) {
            imageProxy.close()
            return
        }
        val mediaImage = imageProxy.image
        if (mediaImage == null) {
            imageProxy.close()
            return
        }
        val image = InputImage.fromMediaImage(
            mediaImage,
            imageProxy.imageInfo.rotationDegrees
        )
        // The frame is closed in the complete listener, which runs after success and after
        // failure, so a failed decode still frees the frame.
        barcodeScanner.process(image)
            .addOnSuccessListener { barcodes ->
                val raw = barcodes.firstOrNull { !it.rawValue.isNullOrBlank() }?.rawValue
                if (!raw.isNullOrBlank()) onDecoded(raw)
            }
            .addOnCompleteListener { imageProxy.close() }
    }

    private fun onDecoded(text: String) {
        val now = System.currentTimeMillis()
        // Ignore the same code within 2.5 s and let only one decode through per scan.
        if (text == lastCode && now - lastAt < 2500) return
        if (!scanGate.compareAndSet(true, false)) return
        lastCode = text
        lastAt = now
        // stopScan and obradiUrl change views, so they run through runOnUiThread.
        runOnUiThread {
            stopScan()
            obradiUrl(text)
        }
    }

    private fun isFiscalUrl(u: String): Boolean =
        u.contains("vl=", ignoreCase = true) || u.contains("suf.purs", ignoreCase = true)

    private fun obradiUrl(url: String) {
        if (busy) return
        // The busy check comes first, so text that does not match, entered while a request runs,
        // is dropped without the error message.
        if (!isFiscalUrl(url)) {
            setStatus(getString(R.string.not_fiscal), "err")
            return
        }
        busy = true
        setStatus(getString(R.string.processing))
        clearResult()

        lifecycleScope.launch {
            try {
                val r = app.api.obradiUrl(url)
                // The URL field is cleared only when the call returns. After an exception it keeps
                // the text so it can be tried again.
                binding.inUrl.setText("")
                handleObradiResponse(r.data, r.ok, r.status, false)
            } catch (e: Exception) {
                setStatus("Мрежа: ${e.message}", "err")
                logLine("✕ мрежа", "err")
            } finally {
                busy = false
            }
        }
    }

    private fun handleObradiResponse(d: JSONObject?, ok: Boolean, status: Int, ocr: Boolean) {
        if (d == null) {
            setStatus("Грешка $status", "err")
            logLine("✕ $status", "err")
            return
        }
        // A body without an "ok" key counts as success. Only an explicit false, or a failed HTTP
        // result, takes the error path.
        val isOk = ok && d.optBoolean("ok", true)
        if (!isOk) {
            // A blank or missing "error" falls back to the status code. For example, a failed 500
            // reply with no message shows "Грешка 500".
            val err = d.optString("error").ifBlank { "Грешка $status" }
            setStatus(err, "err")
            logLine("✕ $err", "err")
            return
        }
        // Any "action" other than "skipped" or "duplicate", including a missing one, is shown as a
        // processed entry.
        when (d.optString("action")) {
            "skipped" -> {
                val lines = mutableListOf<String>()
                lines += (d.optString("poruka", "Прескочено.") + " (" + d.optString("reason") + ")")
                if (d.has("skip_log_id")) lines += "log #" + d.optString("skip_log_id")
                if (d.has("buyerId") || d.has("buyerId_combined")) {
                    // "buyerId_combined" takes precedence. "buyerId" is used only when the
                    // combined value is blank.
                    val b = d.optString("buyerId_combined").ifBlank { d.optString("buyerId") }
                    lines += "buyerId: $b"
                }
                showResultLines(lines)
                setStatus(d.optString("poruka", "Прескочено (нема купца)."), "warn")
                logLine("⤵ прескочено: " + d.optString("reason"), "warn")
            }
            "duplicate" -> {
                showResultLines(listOf(d.optString("poruka", "Овај рачун је већ унет.")))
                setStatus(d.optString("poruka", "Рачун је већ унет."), "warn")
                logLine("↺ већ унет: трошак бр. " + d.optString("broj", "?"), "warn")
            }
            else -> {
                // The archive line shows an id only when "arhiva_id" is present and not blank.
                // Otherwise it shows a dash.
                val arhivaLine = if (d.has("arhiva_id") && d.optString("arhiva_id").isNotBlank())
                    "Архива #${d.optString("arhiva_id")} (PNG рачуна)"
                else
                    "Архива: —"
                val lines = listOf(
                    "${d.optString("buyer_naziv")} (ПИБ ${d.optString("buyer_pib")})",
                    if (d.optBoolean("buyer_created")) "🆕 нови тенант креиран" else "✓ постојећи тенант",
                    "Трошак бр. ${d.optString("trosak_broj")}/${d.optString("godina")} • износ ${d.optString("iznos")}",
                    arhivaLine
                )
                showResultLines(lines)
                setStatus(if (ocr) "Готово (OCR)." else getString(R.string.done), "ok")
                val prefix = if (d.optBoolean("buyer_created")) "🆕 " else "✓ "
                // The log names the buyer by name, or by PIB when the name is blank.
                val buyer = d.optString("buyer_naziv").ifBlank { d.optString("buyer_pib") }
                logLine(
                    "$prefix$buyer • T${d.optString("trosak_broj")}${if (ocr) " (OCR)" else ""}",
                    "ok"
                )
            }
        }
    }

    private fun pasteAndProcess() {
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = cm.primaryClip
        // Only the first clip item is read. coerceToText also turns non-text items into text, and
        // surrounding whitespace is trimmed.
        val txt = clip?.getItemAt(0)?.coerceToText(this)?.toString()?.trim().orEmpty()
        if (txt.isEmpty()) {
            setStatus("Остава је празна.", "err")
            return
        }
        binding.inUrl.setText(txt)
        obradiUrl(txt)
    }

    private fun showPhotoChooser() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.ocr_photo))
            .setItems(arrayOf("Сликај", "Изабери из галерије")) { _, which ->
                if (which == 0) takePicture.launch(null) else pickImage.launch("image/*")
            }
            .show()
    }

    private fun runOcr(uri: Uri) {
        binding.ocrForm.visibility = View.GONE
        binding.ocrStatus.text = "Учитавам OCR…"
        lifecycleScope.launch {
            try {
                // The whole image is read into memory. A null stream becomes an exception, which
                // is shown in ocrStatus like any OCR failure.
                val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() }
                    ?: throw IllegalStateException("нема слике")
                binding.ocrStatus.text = "Читам рачун (OCR)…"
                val (fields, imageDataUrl) = OcrHelper.recognize(bytes)
                applyOcrFields(fields, imageDataUrl)
            } catch (e: Exception) {
                binding.ocrStatus.text = "OCR грешка: ${e.message}"
            }
        }
    }

    /**
     * Public, so it can also be called from outside this screen. It only fills the form. Nothing
     * is sent until the user taps the OCR process button.
     */
    fun applyOcrFields(fields: OcrFields, imageDataUrl: String) {
        ocrImageDataUrl = imageDataUrl
        ocrDatum = fields.datum
        binding.inBuyerPib.setText(fields.buyerPib)
        binding.inSellerPib.setText(fields.sellerPib)
        binding.inIznos.setText(fields.iznos)
        binding.ocrForm.visibility = View.VISIBLE
        binding.ocrStatus.text = if (fields.buyerPib.isNotBlank()) {
            "ПИБ купца препознат — потврди."
        } else {
            "ПИБ купца није препознат — унеси ручно."
        }
    }

    private fun obradiOcr() {
        // The buyer PIB is checked before the busy flag. An invalid PIB gives an error even while
        // another request is running.
        val buyerPib = binding.inBuyerPib.text?.toString().orEmpty().replace(Regex("\\D"), "")
        if (buyerPib.length != 9) {
            setStatus(getString(R.string.buyer_pib_must_9), "err")
            return
        }
        if (busy) return
        busy = true
        setStatus("Обрађујем (OCR)…")
        clearResult()

        lifecycleScope.launch {
            try {
                val sellerPib = binding.inSellerPib.text?.toString().orEmpty().replace(Regex("\\D"), "")
                val iznos = binding.inIznos.text?.toString()?.toDoubleOrNull() ?: 0.0
                // The date and image come from the last applyOcrFields call. If OCR has never run,
                // both are the initial empty values.
                val r = app.api.obradiOcr(buyerPib, sellerPib, iznos, ocrDatum, ocrImageDataUrl)
                handleObradiResponse(r.data, r.ok, r.status, true)
            } catch (e: Exception) {
                setStatus("Мрежа: ${e.message}", "err")
            } finally {
                busy = false
            }
        }
    }

    private fun loadSkipList() {
        binding.skipList.removeAllViews()
        // The loading text is a placeholder. It is removed as soon as the response arrives,
        // whatever the result.
        addMuted(binding.skipList, getString(R.string.loading))
        lifecycleScope.launch {
            val r = app.api.skipLista()
            binding.skipList.removeAllViews()
            // The result's ok flag is not checked here. Whatever parseSkipList returns for the
            // body decides between the empty message and the cards.
            val items = app.api.parseSkipList(r.data)
            if (items.isEmpty()) {
                addMuted(binding.skipList, getString(R.string.no_skip))
                return@launch
            }
            for (row in items) {
                val card = LinearLayout(this@MainActivity).apply {
                    orientation = LinearLayout.VERTICAL
                    setBackgroundResource(R.drawable.bg_card)
                    setPadding(24, 24, 24, 24)
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply { bottomMargin = 16 }
                }
                card.addView(textLine("#${row.id} ${row.createdAt} • ${row.reason}", R.color.fg, 13f, true))
                card.addView(textLine(
                    "buyer: ${row.buyerId.ifBlank { "—" }} • prod: ${row.sellerPib.ifBlank { "—" }}",
                    R.color.muted,
                    12f,
                    false
                ))
                val btn = TextView(this@MainActivity).apply {
                    text = "SUF JSON"
                    setTextColor(ContextCompat.getColor(context, R.color.accent))
                    setPadding(0, 16, 0, 0)
                    // Each card's button keeps its own row id, so the tap loads the details of
                    // that entry.
                    setOnClickListener { showSkipDetail(row.id) }
                }
                card.addView(btn)
                binding.skipList.addView(card)
            }
        }
    }

    private fun showSkipDetail(id: String) {
        lifecycleScope.launch {
            val r = app.api.skipDetail(id)
            val row = r.data?.optJSONObject("row")
            if (row == null) {
                toast("Нема детаља у логу.", true)
                return@launch
            }
            // Shows the "suf_json" value when the row has one, otherwise the whole row, as raw
            // JSON text in the result area.
            val sufJson = row.opt("suf_json") ?: row
            showResultLines(listOf(sufJson.toString()))
        }
    }

    private fun loadArhiva() {
        lifecycleScope.launch {
            val r = app.api.arhivaLista()
            // The archive counts as failed when the call is not ok or the body has "ok" explicitly
            // set to false. A missing key counts as success.
            if (!r.ok || (r.data?.optBoolean("ok", true) == false)) {
                arhivaAdapter.submit(emptyList())
                toast("Грешка при учитавању архиве.", true)
                return@launch
            }
            arhivaAll = app.api.parseArhiva(r.data)
            if (arhivaAll.isEmpty()) {
                arhivaAdapter.submit(emptyList())
                toast(getString(R.string.no_archive), false)
            }
            // Runs even for an empty list, so any search text already typed is applied to the
            // newly loaded data.
            filterArhiva()
        }
    }

    private fun filterArhiva() {
        // The query is trimmed and lowercased, and so are the text fields it is compared with. The
        // id is compared as it stands.
        val q = binding.arhivaSearch.text?.toString()?.trim()?.lowercase().orEmpty()
        val items = if (q.isEmpty()) {
            arhivaAll
        } else {
            arhivaAll.filter {
                it.oznaka.lowercase().contains(q) ||
                    it.datum.lowercase().contains(q) ||
                    it.sellerPib.lowercase().contains(q) ||
                    it.dobavljac.lowercase().contains(q) ||
                    it.id.contains(q.removePrefix("#")) ||
                    "#${it.id}".contains(q)
            }
        }
        arhivaAdapter.submit(items)
    }

    private fun setStatus(txt: String, cls: String = "") {
        binding.status.text = txt
        // Any class other than ok, err or warn, including the default empty string, uses the
        // normal text colour.
        val color = when (cls) {
            "ok" -> R.color.ok
            "err" -> R.color.err
            "warn" -> R.color.warn
            else -> R.color.fg
        }
        binding.status.setTextColor(ContextCompat.getColor(this, color))
    }

    private fun clearResult() {
        binding.result.removeAllViews()
        binding.result.visibility = View.GONE
    }

    private fun showResultLines(lines: List<String>) {
        binding.result.removeAllViews()
        for (line in lines) {
            binding.result.addView(textLine(line, R.color.fg, 14f, false))
        }
        binding.result.visibility = View.VISIBLE
    }

    private fun logLine(txt: String, cls: String) {
        val color = when (cls) {
            "ok" -> R.color.ok
            "err" -> R.color.err
            "warn" -> R.color.warn
            else -> R.color.fg
        }
        val tv = textLine(txt, color, 13f, false).apply { setPadding(8, 12, 8, 12) }
        // The newest line goes on top. When a 41st line is added, the oldest line at the bottom is
        // removed, so the log keeps at most 40 lines.
        binding.log.addView(tv, 0)
        if (binding.log.childCount > 40) binding.log.removeViewAt(binding.log.childCount - 1)
    }

    private fun textLine(text: String, colorRes: Int, sizeSp: Float, bold: Boolean): TextView {
        return TextView(this).apply {
            this.text = text
            setTextColor(ContextCompat.getColor(context, colorRes))
            textSize = sizeSp
            // Keeps the view's current typeface and only adds bold to it.
            if (bold) setTypeface(typeface, Typeface.BOLD)
            setPadding(0, 4, 0, 4)
        }
    }

    private fun addMuted(parent: LinearLayout, msg: String) {
        parent.addView(textLine(msg, R.color.muted, 13f, false))
    }

    private fun toast(msg: String, err: Boolean) {
        Toast.makeText(this, msg, if (err) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The camera is unbound before the analyzer's executor is shut down and the scanner is
        // closed.
        stopScan()
        cameraExecutor.shutdown()
        barcodeScanner.close()
    }
}
