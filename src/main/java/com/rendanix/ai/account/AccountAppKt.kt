package com.rendanix.ai.account

import androidx.compose.runtime.MutableState
import org.json.JSONObject

private suspend fun loadConversation(client: AccountClient, chat: JSONObject, current: MutableState<JSONObject?>) {
    val detail = client.call("conversations/${chat.getString("id")}")
    current.value = detail
}

private suspend fun sendMessage(client: AccountClient, text: String, current: MutableState<JSONObject?>, prompt: MutableState<String>, profile: MutableState<JSONObject?>, chats: MutableState<List<JSONObject>>, entitlement: MutableState<JSONObject?>, modelProfile: MutableState<String>, speed: MutableState<String>) {
    // Requires a loaded conversation; throws NullPointerException when current is null.
    val chat = current.value!!.getString("id")
    val response = client.send(chat, text)
    current.value = response
    prompt.value = ""
    // Clearing the prompt and refreshing come only after a successful send, so a failed send keeps
    // the typed text.
    refresh(client, profile, chats, entitlement, modelProfile, speed)
}
