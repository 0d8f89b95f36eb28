package com.cylelin.scanner

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher that runs the given block whenever the text has changed.
 */
class SimpleTextWatcher(private val onChanged: () -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) = onChanged()
}
