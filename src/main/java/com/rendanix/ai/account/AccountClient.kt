package com.rendanix.ai.account

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Client of the web app's account API. A path is relative to `<baseUrl>/api/`; [call] without a
 * body is a GET, with one a POST, and every reply is a JSON object. A non-2xx reply throws an
 * [IOException] carrying the server's `error` text. The session token from [signIn] lives in memory
 * only, so a new client starts signed out.
 */
class AccountClient(
    private val baseUrl: String = "https://www.chat-app.example",
    private val http: OkHttpClient = OkHttpClient(),
) {
    private var token: String? = null

    /** Signs in; a refusal throws with the server's message and leaves the client signed out. */
    suspend fun signIn(email: String, password: String) {
        val session = call("auth/login", JSONObject().put("email", email).put("password", password))
        token = session.getString("token")
    }

    suspend fun call(path: String): JSONObject = execute(path, null)

    suspend fun call(path: String, body: JSONObject): JSONObject = execute(path, body)

    /** Adds a message to a conversation; the reply is the whole conversation with the answer. */
    suspend fun send(chatId: String, text: String): JSONObject =
        call("conversations/$chatId/messages", JSONObject().put("text", text))

    /** Ends the session; the token is dropped even when the server fails. */
    suspend fun logout() {
        try {
            call("auth/logout", JSONObject())
        } finally {
            token = null
        }
    }

    private suspend fun execute(path: String, body: JSONObject?): JSONObject = withContext(Dispatchers.IO) {
        val request = Request.Builder().url("$baseUrl/api/$path")
        token?.let { request.header("Authorization", "Bearer $it") }
        if (body != null) request.post(body.toString().toRequestBody("application/json".toMediaType()))
        http.newCall(request.build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw IOException(runCatching { JSONObject(text).getString("error") }.getOrDefault("HTTP ${response.code}"))
            }
            JSONObject(text)
        }
    }
}
