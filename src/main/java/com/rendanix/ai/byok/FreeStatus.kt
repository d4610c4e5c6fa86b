/*
 * Maps stored price codes to display labels; fromCode turns null or unrecognised codes into
 * UNKNOWN.
 */
package com.rendanix.ai.byok

enum class FreeStatus(val code: String, val label: String) {
  FREE("free", "Free"),
  PAID("paid", "Paid"),
  UNKNOWN("unknown", "Price unknown");

  companion object {
    fun fromCode(code: String?): FreeStatus {
      return FreeStatus.entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
  }
}
