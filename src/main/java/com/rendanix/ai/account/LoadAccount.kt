/*
 * Loads the account by passing the client and the five shared states to refresh, with no steps of
 * its own.
 */
package com.rendanix.ai.account

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun loadAccount(
    client: AccountClient,
    profile: MutableState<JSONObject?>,
    chats: MutableState<List<JSONObject>>,
    entitlement: MutableState<JSONObject?>,
    modelProfile: MutableState<String>,
    speed: MutableState<String>,
) {
    refresh(client, profile, chats, entitlement, modelProfile, speed)
}
