/*
 * Decodes receipt image bytes and runs ML Kit Latin text recognition on a cropped lower band of
 * the image. It then pulls buyer and seller tax numbers, a total amount and a date out of the text
 * with regular expressions. recognize drives the flow: decode, crop, recognize, then
 * extractFields, which narrows the text with sliceOcrFooter and cleans amounts with
 * normalizeAmount. The uncropped image comes back as a JPEG data URL beside the fields.
 */
package com.cylelin.scanner

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlinx.coroutines.tasks.await
import java.io.ByteArrayOutputStream

object OcrHelper {

    /**
     * Returns empty fields and an empty string when the bytes do not decode; a recognition failure
     * is thrown from await after the finally block releases everything.
     */
    suspend fun recognize(bytes: ByteArray): Pair<OcrFields, String> {
        val full = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: return Pair(OcrFields(), "")
        val cropped = cropReceiptFooter(full)
        val image = InputImage.fromBitmap(cropped, 0)
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        return try {
            val result = recognizer.process(image).await()
            val text = result.text ?: ""
            Pair(extractFields(text), bitmapToDataUrl(full))
        } finally {
            recognizer.close()
            // cropReceiptFooter hands back the original bitmap for small images, so the identity
            // check keeps it from being recycled twice.
            if (cropped !== full) cropped.recycle()
            full.recycle()
        }
    }

    fun bitmapToDataUrl(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        // NO_WRAP keeps the Base64 on one line, so the data URL has no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 88, out)
        val b64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        return "data:image/jpeg;base64,$b64"
    }

    // Keeps the lower part of the receipt (42%..90% of the height) where totals usually are.
    private fun cropReceiptFooter(img: Bitmap): Bitmap {
        val w = img.width
        val h = img.height
        val y0 = (h * 0.42f).toInt()
        val y1 = (h * 0.9f).toInt()
        val ch = y1 - y0
        // For example, height 1000 keeps rows 420 to 900, which is 480 rows. An image under about
        // 100 rows high or under 48 wide is returned uncropped.
        if (ch < 48 || w < 48) return img
        return Bitmap.createBitmap(img, 0, y0, w, ch)
    }

    fun extractFields(raw: String): OcrFields {
        // Every search below runs on the slice, so when a total line exists, numbers printed above
        // it are not found.
        val t = sliceOcrFooter(raw)
        var buyerPib = ""
        var sellerPib = ""
        var iznos = ""
        var datum = ""

        // The first match wins. A label-based search is tried only when this finds nothing.
        val buyerM = Regex("""\b10\s*[:：]\s*(\d{9})\b""").find(t)
        if (buyerM != null) buyerPib = buyerM.groupValues[1]
        if (buyerPib.isEmpty()) {
            val b2 = Regex(
                """(?:ку[пнn][цcч]|buyer|kupac|и[дd]\s*купц)[^0-9]{0,20}(\d{9})\b""",
                RegexOption.IGNORE_CASE,
            ).find(t)
            if (b2 != null) buyerPib = b2.groupValues[1]
        }

        val sellerM = Regex("""\bП\s*И\s*Б\s*[:.]?\s*(\d{9})\b""", RegexOption.IGNORE_CASE).find(t)
        if (sellerM != null) sellerPib = sellerM.groupValues[1]
        else {
            val s2 = Regex("""\bPIB\s*[:.]?\s*(\d{9})\b""", RegexOption.IGNORE_CASE).find(t)
            if (s2 != null) sellerPib = s2.groupValues[1]
        }

        val iznosRe = Regex(
            """укупн[оaа]\s*за\s*(?:уплату|плаћање|uplatu|placanje)[^0-9]{0,16}(\d[\d.\s]*[,.]\d{2})""",
            setOf(RegexOption.IGNORE_CASE),
        )
        var m = iznosRe.find(t)
        if (m == null) {
            m = Regex(
                """(?:укупан\s*износ|за\s*уплату|укупно|total)[^0-9]{0,12}(\d[\d.\s]*[,.]\d{2})""",
                setOf(RegexOption.IGNORE_CASE),
            ).find(t)
        }
        // Group 1 is the number after the label, reached by skipping a bounded run of non-digits.
        if (m != null) {
            iznos = normalizeAmount(m.groupValues[1])
        } else {
            // No labelled total: take the largest amount-looking number.
            val all = Regex("""\d[\d.\s]*[,.]\d{2}""").findAll(t)
                .mapNotNull { normalizeAmount(it.value).toDoubleOrNull() }
                .toList()
            // The maximum is a Double, so its string form drops trailing zeros: 12.50 becomes
            // 12.5.
            if (all.isNotEmpty()) iznos = all.max().toString()
        }

        val dm = Regex("""(\d{1,2})\.(\d{1,2})\.(\d{4})""").find(t)
        if (dm != null) {
            val d = dm.groupValues[1].padStart(2, '0')
            val mo = dm.groupValues[2].padStart(2, '0')
            val y = dm.groupValues[3]
            // Day and month are padded to two digits, and only the first day.month.year pattern is
            // used.
            datum = "$y-$mo-$d"
        }

        return OcrFields(buyerPib, sellerPib, iznos, datum)
    }

    private fun normalizeAmount(s: String): String {
        var x = s.replace(Regex("""\s"""), "")
        // Drops dots followed by three digits as thousand separators, then turns the comma into
        // the decimal point: 1 234,56 becomes 1234,56, then 1234.56.
        x = x.replace(Regex("""\.(?=\d{3})"""), "")
        return x.replace(',', '.')
    }

    // Returns the lines from the "total to pay" line up to the next separator line, or the whole text.
    private fun sliceOcrFooter(text: String): String {
        val nlNorm = text.replace('\u00a0', ' ')
        val lines = nlNorm.split(Regex("\\r\\n|\\r|\\n"))
        val startRe = Regex(
            """укупн[оaа]\s*за\s*(?:уплату|плаћање|placanje|uplatu)""",
            RegexOption.IGNORE_CASE,
        )
        // The looser labels are tried only when no line matches the strict one.
        var startIdx = lines.indexOfFirst { startRe.containsMatchIn(it) }
        if (startIdx < 0) {
            startIdx = lines.indexOfFirst {
                Regex(
                    """(?:укупно\s*за|за\s*уплату|ukupno\s*za)""",
                    RegexOption.IGNORE_CASE,
                ).containsMatchIn(it)
            }
        }
        if (startIdx < 0) return nlNorm
        // The scan starts after the start line, so that line is never taken as a separator.
        val dashRe = Regex("""^[-─═=_.\s]{6,}$""")
        var endIdx = lines.size
        for (i in startIdx + 1 until lines.size) {
            if (dashRe.matches(lines[i].trim())) {
                endIdx = i
                break
            }
        }
        // The slice keeps the start line and leaves out the separator. With no separator, it runs
        // to the last line.
        return lines.subList(startIdx, endIdx).joinToString("\n")
    }
}
