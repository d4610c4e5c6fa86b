package com.rendanix.ai.net.connectivity

/**
 * These const values are inlined at every use within this module.
 */
internal const val MAX_HOST_ENTRIES = 16

internal const val DEFAULT_BARE_PORT = 47821

internal const val DEFAULT_HTTPS_PORT = 443
