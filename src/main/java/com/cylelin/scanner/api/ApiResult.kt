package com.cylelin.scanner.api

import org.json.JSONObject

data class ApiResult(
    val ok: Boolean,
    val status: Int,
    val data: JSONObject?,
    val reqId: String
) {
    /**
     * Missing or blank "error" yields null, so formatError uses its fallback.
     */
    val error: String?
        get() = data?.optString("error")?.takeIf { it.isNotBlank() }

    // Appends the server's debug request id, or the local one, to the message.
    fun formatError(fallback: String): String {
        val msg = error ?: fallback
        val dbg = data?.optString("debug_req")?.takeIf { it.isNotBlank() } ?: reqId
        return if (dbg.isBlank()) msg else "$msg [$dbg]"
    }
}
