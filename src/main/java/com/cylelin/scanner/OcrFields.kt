/*
 * Groups four string values, each empty by default.
 */
package com.cylelin.scanner

data class OcrFields(
    val buyerPib: String = "",
    val sellerPib: String = "",
    val iznos: String = "",
    val datum: String = ""
)
