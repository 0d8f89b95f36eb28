/*
 * Checks the first screen after launch: the login view is shown, and the brand text has exactly
 * one accent-coloured span.
 */
package com.cylelin.scanner

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import com.cylelin.scanner.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HostRunner::class)
class StartTest {
    @Test
    fun launchShowsLoginViewAndBrand() {
        val a = Jobs.launch()
        val brand = a.binding.brandText.text as Spanned
        assertEquals("ДигиQRFI", brand.toString())
        // The span begins at index 4, where QRFI follows the four Cyrillic letters, so that part
        // takes the accent colour.
        val accent = brand.getSpans(0, brand.length, ForegroundColorSpan::class.java).single()
        assertEquals(4, brand.getSpanStart(accent))
        assertEquals(a.getColor(R.color.accent), accent.foregroundColor)
        assertEquals(View.VISIBLE, a.binding.viewLogin.visibility)
    }
}
