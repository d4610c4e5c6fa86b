/*
 * Logs the client out, then clears profile, current, chats, entitlement and history.
 */
package com.rendanix.ai.account

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun logoutAccount(
    client: AccountClient,
    profile: MutableState<JSONObject?>,
    current: MutableState<JSONObject?>,
    chats: MutableState<List<JSONObject>>,
    entitlement: MutableState<JSONObject?>,
    history: MutableState<List<JSONObject>>,
) {
    try {
        client.logout()
    } finally {
        profile.value = null
        current.value = null
        chats.value = emptyList()
        entitlement.value = null
        history.value = emptyList()
    }
}
