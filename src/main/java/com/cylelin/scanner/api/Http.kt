/*
 * Sends JSON requests with OkHttp and turns every outcome into an ApiResult instead of throwing.
 * The shared client keeps its cookies in the WebView CookieManager, so session cookies are shared
 * between WebViews and API calls. The execute function runs on the IO dispatcher and builds either
 * a POST with a JSON body or a GET. It then parses the response body as JSON to decide logical
 * success.
 */
package com.cylelin.scanner.api

import android.webkit.CookieManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Mrežni sloj — slanje JSON zahtjeva.
 * Cookies se čuvaju i čitaju preko WebView CookieManager-a.
 */
object Http {
  val jsonType = "application/json; charset=utf-8".toMediaType()

  /**
   * Each response cookie is stored under the full request URL, and flush writes the store to disk.
   */
  private val cookieJar = object : CookieJar {
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
      val cm = CookieManager.getInstance()
      cm.setAcceptCookie(true)
      for (c in cookies) cm.setCookie(url.toString(), c.toString())
      cm.flush()
    }
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
      val cm = CookieManager.getInstance()
      val raw = cm.getCookie(url.toString()) ?: return emptyList()
      // CookieManager returns one string such as "a=1; b=2". Each pair is parsed again against the
      // request URL, and any pair that fails to parse is dropped.
      return raw.split(';').map { it.trim() }.mapNotNull { Cookie.parse(url, it) }
    }
  }

  val client: OkHttpClient = OkHttpClient.Builder()
    .cookieJar(cookieJar)
    .connectTimeout(30, TimeUnit.SECONDS)
    .readTimeout(60, TimeUnit.SECONDS)
    .writeTimeout(60, TimeUnit.SECONDS)
    .build()

  /** Izvršava zahtjev i vraća ApiResult (nema throwing na greške). */
  suspend fun execute(client: OkHttpClient, url: String, method: String, body: String?, reqId: String): ApiResult = withContext(Dispatchers.IO) {
    // Only the exact string "POST" gets a body, and a null body is sent as "{}". Any other method
    // becomes a GET.
    val rb: RequestBody? = if (method == "POST") (body ?: "{}").toRequestBody(jsonType) else null
    val req = Request.Builder()
      .url(url)
      .header("Content-Type", "application/json")
      .header("X-Debug-Req", reqId)
      .header("Accept", "application/json")
      .apply { if (method == "POST") post(rb!!) else get() }
      .build()
    try {
      client.newCall(req).execute().use { res ->
        val text = res.body?.string() ?: ""
        // A blank body or one that is not JSON gives a null json instead of failing.
        val json = try { if (text.isBlank()) null else JSONObject(text) } catch (_: Exception) { null }
        // The server's non-blank debug_req wins over the caller's reqId.
        val debugReq = json?.optString("debug_req")?.takeIf { it.isNotBlank() } ?: reqId
        // Logički uspjeh traži i HTTP uspjeh i zastavicu iz body-ja (podrazumijevano true).
        val logicalSuccess = res.isSuccessful && (json?.optBoolean("ok", true) ?: true)
        ApiResult(logicalSuccess, res.code, json, debugReq)
      }
    } catch (e: Exception) {
      // Connection and IO failures report code 0, with the exception message under "error".
      ApiResult(false, 0, JSONObject().put("error", "${e.message ?: e}"), reqId)
    }
  }
}
