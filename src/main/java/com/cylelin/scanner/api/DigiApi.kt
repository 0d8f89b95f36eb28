package com.cylelin.scanner.api

import java.security.SecureRandom

import org.json.JSONObject

class DigiApi(private val prefs: Prefs) {
    private val client = Http.client

    // Random 8-hex-character id used to correlate a request with server logs.
    private fun newReqId(): String {
        // Four bytes give eight hex characters. A negative byte such as -1 prints as "ff".
        val bytes = ByteArray(4)
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    suspend fun checkSession(): ApiResult =
        get("/digiqrfi/login.php?action=check")

    suspend fun login(pib: String, korisnik: String, pass: String): ApiResult {
        val body = JSONObject()
            .put("pib", pib)
            .put("korisnik", korisnik)
            .put("pass", pass)
        return post("/digiqrfi/login.php", body)
    }

    suspend fun logout(): ApiResult =
        get("/digiqrfi/login.php?action=logout")

    suspend fun obradiUrl(url: String): ApiResult {
        val body = JSONObject().put("url", url)
        return post("/digiqrfi/obradi.php", body)
    }

    suspend fun obradiOcr(
        buyerPib: String?,
        sellerPib: String?,
        iznos: Double,
        datum: String?,
        imageBase64: String
    ): ApiResult {
        // A null PIB or datum drops that key from the body. A NaN or infinite iznos makes put
        // throw.
        val body = JSONObject()
            .put("buyer_pib", buyerPib)
            .put("seller_pib", sellerPib)
            .put("iznos", iznos)
            .put("datum", datum)
            .put("image_base64", imageBase64)
        return post("/digiqrfi/obradi.php", body)
    }

    suspend fun skipLista(limit: Int = 40): ApiResult =
        get("/digiqrfi/skip-lista.php?limit=$limit")

    suspend fun skipDetail(id: String): ApiResult =
        get("/digiqrfi/skip-lista.php?id=$id")

    suspend fun arhivaLista(): ApiResult =
        get("/digiqrfi/arhiva-lista.php")

    fun parseArhiva(data: JSONObject?): List<ArhivaItem> {
        val arr = data?.optJSONArray("racuni") ?: return emptyList()
        // A missing array gives an empty list, and entries that are not objects are skipped.
        return (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            ArhivaItem(
                id = o.optString("id"),
                oznaka = o.optString("oznaka"),
                datum = o.optString("datum"),
                dobavljac = o.optString("dobavljac"),
                sellerPib = o.optString("seller_pib"),
                url = o.optString("url")
            )
        }
    }

    fun parseSkipList(data: JSONObject?): List<SkipItem> {
        val arr = data?.optJSONArray("rows") ?: return emptyList()
        return (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            SkipItem(
                id = o.optString("id"),
                createdAt = o.optString("created_at").replace('T', ' ').take(16),
                reason = o.optString("reason"),
                buyerId = o.optString("buyer_id_raw").ifBlank { o.optString("buyer_cc_id") },
                sellerPib = o.optString("seller_pib")
            )
        }
    }

    private suspend fun get(path: String): ApiResult =
        request(path, "GET", null)

    private suspend fun post(path: String, json: JSONObject): ApiResult =
        request(path, "POST", json.toString())

    private suspend fun request(path: String, method: String, body: String?): ApiResult {
        // Every call gets a fresh id, so retries are told apart in logs.
        val reqId = newReqId()
        // Plain concatenation. Each path starts with "/", so a base ending in "/" would double it.
        val url = prefs.apiBase + path
        return Http.execute(client, url, method, body, reqId)
    }
}
