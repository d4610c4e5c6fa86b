/*
 * Creates a conversation titled New chat through the client, makes it the current one, then runs
 * refresh with the shared states.
 */
package com.rendanix.ai.account

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun startNewChat(
    client: AccountClient,
    current: MutableState<JSONObject?>,
    profile: MutableState<JSONObject?>,
    chats: MutableState<List<JSONObject>>,
    entitlement: MutableState<JSONObject?>,
    modelProfile: MutableState<String>,
    speed: MutableState<String>,
) {
    val conversation = client.call("conversations", JSONObject().put("title", "New chat"))
    // current is set before refresh, so it keeps the new conversation even if refresh throws.
    current.value = conversation
    refresh(client, profile, chats, entitlement, modelProfile, speed)
}
