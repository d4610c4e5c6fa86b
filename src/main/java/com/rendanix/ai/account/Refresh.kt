package com.rendanix.ai.account

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * Reloads the account from the server: profile, conversation list, entitlement and the saved model
 * preferences. The states are set only after all four requests succeed, so a failure leaves them
 * as they were.
 */
suspend fun refresh(
    client: AccountClient,
    profile: MutableState<JSONObject?>,
    chats: MutableState<List<JSONObject>>,
    entitlement: MutableState<JSONObject?>,
    modelProfile: MutableState<String>,
    speed: MutableState<String>,
) {
    val account = client.call("account/profile")
    val list = client.call("conversations").getJSONArray("conversations")
    val plan = client.call("billing/entitlement")
    val preferences = client.call("account/model-preferences")
    profile.value = account
    chats.value = (0 until list.length()).map { list.getJSONObject(it) }
    entitlement.value = plan
    modelProfile.value = preferences.getString("profile")
    speed.value = preferences.getString("speed")
}
