/*
 * Reads a captured bitmap with OCR: shows a status, sends a quality-92 JPEG to recognition and
 * passes the fields and a data URL to applyOcrFields. Any exception becomes the status text.
 */
package com.cylelin.scanner

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

internal suspend fun MainActivity.takePictureOcr(bitmap: Bitmap) {
    binding.ocrStatus.text = "Читам рачун (OCR)…"
    try {
        val dataUrl = OcrHelper.bitmapToDataUrl(bitmap)

        val bos = ByteArrayOutputStream().apply {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 92, this)
        }
        val (fields, _) = OcrHelper.recognize(bos.toByteArray())

        applyOcrFields(fields, dataUrl)
    } catch (e: Exception) {
        binding.ocrStatus.text = "OCR грешка: ${e.message}"
    }
}
