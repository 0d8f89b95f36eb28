/*
 * Stores the API base address, last PIB and last username in private SharedPreferences. Each
 * setter saves asynchronously with apply.
 */
package com.cylelin.scanner.api

import android.content.Context

/**
 * Trivijalan SharedPreferences wrapper.
 * Vodimo adresu API-ja i zadnji PIB/username za prefill u modalima.
 */
class Prefs(context: Context) {
  private val sp = context.getSharedPreferences("digiqrfi", Context.MODE_PRIVATE)

  /**
   * Whitespace and trailing slashes are stripped on both read and write, so " base// " becomes
   * "base".
   */
  var apiBase: String
    get() = (sp.getString(KEY_API, DEFAULT_API) ?: DEFAULT_API).trim().trimEnd('/')
    set(value) { sp.edit().putString(KEY_API, value.trim().trimEnd('/')).apply() }

  var lastPib: String
    get() = sp.getString(KEY_PIB, "") ?: ""
    set(value) { sp.edit().putString(KEY_PIB, value).apply() }

  var lastUser: String
    get() = sp.getString(KEY_USER, "") ?: ""
    set(value) { sp.edit().putString(KEY_USER, value).apply() }

  companion object {
    private const val KEY_API = "api-base"
    private const val KEY_PIB = "last-pib"
    private const val KEY_USER = "last-user"
    /**
     * Used when no API address has been saved.
     */
    const val DEFAULT_API = "https://ledger-office.example/api"
  }
}
