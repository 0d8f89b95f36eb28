/*
 * Immutable value with an id, creation time, reason, buyer id and seller PIB.
 */
package com.cylelin.scanner.api

data class SkipItem(
  val id: String,
  val createdAt: String,
  val reason: String,
  val buyerId: String,
  val sellerPib: String,
)
