/*
 * Enables WebView cookies at process start, then builds one Prefs and a DigiApi that uses it, so
 * each Context can reach both through from().
 */
package com.cylelin.scanner

import android.app.Application
import android.content.Context
import android.webkit.CookieManager
import com.cylelin.scanner.api.DigiApi
import com.cylelin.scanner.api.Prefs

class DigiQrfiApp : Application() {

    lateinit var prefs: Prefs
        private set

    lateinit var api: DigiApi
        private set

    override fun onCreate() {
        super.onCreate()

        CookieManager.getInstance().setAcceptCookie(true)

        prefs = Prefs(this)
        api = DigiApi(prefs)
    }

    companion object {
        /**
         * The cast throws unless this class is the app's Application.
         */
        fun from(context: Context): DigiQrfiApp =
            context.applicationContext as DigiQrfiApp
    }
}
