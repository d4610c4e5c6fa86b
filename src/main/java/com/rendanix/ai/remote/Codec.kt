/*
 * Stateless helpers for Base64, unpadded base64url and SHA-256 hashing.
 */
package com.rendanix.ai.remote

import java.security.MessageDigest
import java.util.Base64

object Codec {
    /** Standard-Base64 mit Padding. */
    fun b64(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    /** unpadded base64url. */
    fun b64Url(bytes: ByteArray): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    /** SHA-256. */
    fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)
    /**
     * Each byte, negative ones included, becomes two lowercase hex digits, so the 32-byte digest
     * yields 64 characters.
     */
    fun sha256Hex(bytes: ByteArray): String =
        sha256(bytes).joinToString("") { "%02x".format(it) }
}
