package com.cylelin.scanner.api

/**
 * Every field is an empty string, never null, when absent from the server row.
 */
data class ArhivaItem(
    val id: String,
    val oznaka: String,
    val datum: String,
    val dobavljac: String,
    val sellerPib: String,
    val url: String
)
