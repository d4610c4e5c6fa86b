package com.rendanix.ai.net.connectivity

import android.content.Context

/**
 * SharedPreferences-backed [EndpointMemory], stored in its own prefs file
 * (`swarm_connectivity`). Each fingerprint's last host is kept under
 * `last_<fp>`, with the fingerprint lowercased and its colons removed.
 */
class SharedPrefsEndpointMemory(context: Context) : EndpointMemory {

    /**
     * Uses the application context, so this object never holds an Activity.
     */
    private val prefs = context.applicationContext
        .getSharedPreferences("swarm_connectivity", Context.MODE_PRIVATE)

    /**
     * Fingerprint "AB:CD:EF" maps to "last_abcdef"; case or colon differences share one key.
     */
    private fun lastHostKey(fp: String) = "last_${fp.lowercase().replace(":", "")}"

    override fun get(fingerprint: String): String? =
        prefs.getString(lastHostKey(fingerprint), null)

    override fun put(fingerprint: String, rawHost: String) {
        prefs.edit().putString(lastHostKey(fingerprint), rawHost).apply()
    }

    override fun clear(fingerprint: String) {
        prefs.edit().remove(lastHostKey(fingerprint)).apply()
    }
}
