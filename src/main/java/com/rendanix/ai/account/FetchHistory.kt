/*
 * Runs refresh on the shared account states, then asks the client for billing/history and stores
 * its transactions array in history as a list of JSON objects.
 */
package com.rendanix.ai.account

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun fetchHistory(
    client: AccountClient,
    profile: MutableState<JSONObject?>,
    chats: MutableState<List<JSONObject>>,
    entitlement: MutableState<JSONObject?>,
    modelProfile: MutableState<String>,
    speed: MutableState<String>,
    history: MutableState<List<JSONObject>>,
) {
    refresh(client, profile, chats, entitlement, modelProfile, speed)
    val payload = client.call("billing/history")
    // getJSONArray throws if the payload has no transactions array, so history keeps its old
    // value.
    val transactions = payload.getJSONArray("transactions")
    history.value = (0 until transactions.length()).map { transactions.getJSONObject(it) }
}
