package com.cylelin.scanner

import android.view.View
import com.cylelin.scanner.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(HostRunner::class)
class StartTest {
    @Test
    fun launchShowsLoginViewAndBrand() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val b = activity.binding
        assertEquals("ДигиQRFI", b.brandText.text.toString())
        assertEquals(View.VISIBLE, b.viewLogin.visibility)
    }
}
