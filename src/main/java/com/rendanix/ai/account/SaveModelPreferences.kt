/*
 * Sends the current model profile and speed to account/model-preferences, then runs refresh with
 * the same states.
 */
package com.rendanix.ai.account

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun saveModelPreferences(
    client: AccountClient,
    profile: MutableState<JSONObject?>,
    chats: MutableState<List<JSONObject>>,
    entitlement: MutableState<JSONObject?>,
    modelProfile: MutableState<String>,
    speed: MutableState<String>,
) {
    client.call(
        "account/model-preferences",
        JSONObject().put("profile", modelProfile.value).put("speed", speed.value)
    )
    // refresh runs only after the call returns; if the call throws, refresh is skipped.
    refresh(client, profile, chats, entitlement, modelProfile, speed)
}
