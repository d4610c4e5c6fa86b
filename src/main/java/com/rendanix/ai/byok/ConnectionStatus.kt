package com.rendanix.ai.byok

/**
 * Connection status of a provider.
 *
 * `code` is the stable identifier; `label` is user-facing text.
 */
enum class ConnectionStatus(val code: String, val label: String) {
    /**
     * Codes are what gets stored and parsed back by fromCode, so renaming one makes previously
     * stored values read as null.
     */
    NOT_CONNECTED("not_connected", "Not connected"),
    NEEDS_CONFIGURATION("needs_configuration", "Needs configuration"),
    CHECKING("checking", "Checking connection"),
    CONNECTED("connected", "Connected"),
    AUTH_FAILED("auth_failed", "Authentication failed"),
    RATE_LIMITED("rate_limited", "Rate limited"),
    NO_MODELS("no_models", "No compatible models available"),
    NETWORK_ERROR("network_error", "Network error");

    /**
     * A null code also yields null, since no entry has a null code.
     */
    companion object {
        /** Parse a stored code; unknown values yield null. */
        fun fromCode(code: String?): ConnectionStatus? =
            entries.firstOrNull { it.code == code }
    }
}
