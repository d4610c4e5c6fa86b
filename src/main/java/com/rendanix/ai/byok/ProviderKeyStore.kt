package com.rendanix.ai.byok

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Provider keys in the app-private `swarm-keys` preferences, one entry per provider id. Writes
 * use commit(), so a saved key is on disk before the caller goes on.
 */
@Singleton
class ProviderKeyStore @Inject constructor(@ApplicationContext context: Context) : KeyVault {
    private val prefs = context.getSharedPreferences("swarm-keys", Context.MODE_PRIVATE)

    override fun save(providerId: String, key: String) {
        prefs.edit().putString(providerId, key).commit()
    }

    override fun read(providerId: String): String? = prefs.getString(providerId, null)

    override fun remove(providerId: String) {
        prefs.edit().remove(providerId).commit()
    }

    /** "…" and the key's last four characters, e.g. "…f00d". */
    override fun hint(providerId: String): String? = read(providerId)?.let { "…" + it.takeLast(4) }
}
