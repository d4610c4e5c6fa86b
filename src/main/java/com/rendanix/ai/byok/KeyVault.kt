package com.rendanix.ai.byok

/**
 * Secret storage port. Implementations receive raw secrets but must not log them;
 * [hint] returns a display-only form.
 */
interface KeyVault {
    fun save(providerId: String, key: String)
    fun read(providerId: String): String?
    fun remove(providerId: String)
    /**
     * This default relies on hint, so an implementation must return a non-null hint whenever a key
     * is stored.
     */
    fun has(providerId: String): Boolean = hint(providerId) != null

    /** A display-only hint for the stored key, or null when none is stored. */
    fun hint(providerId: String): String?
}
