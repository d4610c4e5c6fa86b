/*
 * Drives AccountClient and the top-level account functions through a whole session against a
 * MockWebServer whose dispatcher answers the account API. Every request path has "/api/" removed
 * before routing. Only auth/login is open, and it issues token t1 for password "pw". Every other
 * route demands "Bearer t1" and otherwise answers 401 with an error message. The mutable fields
 * give the server memory across requests within one test, and the mutableStateOf holders are what
 * the account functions write into and the assertions read back.
 */
package com.rendanix.ai.account

import androidx.compose.runtime.mutableStateOf
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The account functions and [AccountClient] against a local server holding one user's account. */
class AccountClientTest {
    private val server = MockWebServer()
    /**
     * GET returns this value verbatim, and a POST replaces it wholesale with the request body, so
     * a save followed by a reload reads back exactly what was sent.
     */
    private var preferences = """{"profile":"recommended","speed":"standard"}"""
    /**
     * Starts empty. A conversation POST replaces it with the single chat c1, and a conversation
     * GET wraps it as {"conversations": ...}.
     */
    private var chatList = "[]"
    /**
     * When true, auth/logout answers 500 with no body, so the client's logout fails after the
     * local state should already be cleared.
     */
    private var failLogout = false

    /**
     * server.url("/") ends in a slash. It is dropped so the base is only scheme, host and port,
     * and the client adds the /api/... path itself.
     */
    private val client = AccountClient(server.url("/").toString().removeSuffix("/"))
    /**
     * One holder per piece of UI state. These are passed to the account functions, which fill or
     * clear them, so tests assert on the values rather than on return results.
     */
    private val profile = mutableStateOf<JSONObject?>(null)
    private val chats = mutableStateOf<List<JSONObject>>(emptyList())
    private val entitlement = mutableStateOf<JSONObject?>(null)
    private val modelProfile = mutableStateOf("")
    private val speed = mutableStateOf("")
    private val current = mutableStateOf<JSONObject?>(null)
    private val history = mutableStateOf<List<JSONObject>>(emptyList())

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The body is read once, up front, because login, preference saves, chat creation
                // and message sends all parse it. A GET simply yields an empty string.
                val body = request.body.readUtf8()
                val path = request.path!!.removePrefix("/api/")
                if (path == "auth/login") {
                    return if (JSONObject(body).getString("password") == "pw") ok("""{"token":"t1"}""")
                    else MockResponse().setResponseCode(401).setBody("""{"error":"Wrong email or password."}""")
                }
                // The exact header is compared. A client that has dropped its token after logout,
                // or never signed in, gets "Not signed in." from any route.
                if (request.getHeader("Authorization") != "Bearer t1") {
                    return MockResponse().setResponseCode(401).setBody("""{"error":"Not signed in."}""")
                }
                return when (path) {
                    "auth/logout" -> if (failLogout) MockResponse().setResponseCode(500) else ok("{}")
                    "account/profile" -> ok("""{"email":"ann@x.example","name":"ann"}""")
                    "billing/entitlement" -> ok("""{"plan":"free","paid":false}""")
                    "billing/history" -> ok("""{"transactions":[]}""")
                    "account/model-preferences" -> {
                        // Both methods answer with the stored JSON, so a POST echoes back what it
                        // just saved.
                        if (request.method == "POST") preferences = body
                        ok(preferences)
                    }
                    "conversations" -> if (request.method == "POST") {
                        // The created chat answers with the title "New chat". From then on, the
                        // listing holds c1 under whatever title the POST carried.
                        chatList = """[{"id":"c1","title":"${JSONObject(body).getString("title")}"}]"""
                        ok("""{"id":"c1","title":"New chat","messages":[]}""")
                    } else ok("""{"conversations":$chatList}""")
                    "conversations/c1/messages" -> {
                        // The reply has two messages: index 0 repeats the user text, and index 1
                        // is the assistant's "echo <text>".
                        val text = JSONObject(body).getString("text")
                        ok("""{"id":"c1","messages":[{"role":"user","text":"$text"},{"role":"assistant","text":"echo $text"}]}""")
                    }
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
    }

    /**
     * No response code is set, so MockResponse's default of 200 applies.
     */
    private fun ok(json: String) = MockResponse().setBody(json)

    /**
     * Each test gets a fresh class instance, so the server and its remembered preferences and
     * chats reset between tests.
     */
    @After
    fun stop() = server.shutdown()

    @Test
    fun signInLoadChatSaveHistoryAndLogOut() = runBlocking {
        // Must come first: without token t1, every later call is refused with 401.
        client.signIn("ann@x.example", "pw")
        // The profile, entitlement and model profile come from three separate routes.
        // "recommended" is the preference value the server starts with.
        loadAccount(client, profile, chats, entitlement, modelProfile, speed)
        assertEquals("ann", profile.value!!.getString("name"))
        assertFalse(entitlement.value!!.getBoolean("paid"))
        assertEquals("recommended", modelProfile.value)

        startNewChat(client, current, profile, chats, entitlement, modelProfile, speed)
        assertEquals("c1", current.value!!.getString("id"))
        assertEquals(listOf("New chat"), chats.value.map { it.getString("title") })
        // Index 1 is the assistant's message in the echoed conversation.
        val reply = client.send("c1", "hello").getJSONArray("messages").getJSONObject(1)
        assertEquals("echo hello", reply.getString("text"))

        modelProfile.value = "fast"
        speed.value = "fast"
        // The POST stores both fields on the server, and the reload proves they round-trip through
        // a GET.
        saveModelPreferences(client, profile, chats, entitlement, modelProfile, speed)
        reloadAccount(client, profile, chats, entitlement, modelProfile, speed)
        assertEquals("fast" to "fast", modelProfile.value to speed.value)

        // Seeded with one entry so the empty result shows that fetchHistory replaced the list from
        // the server's empty transactions.
        history.value = listOf(JSONObject())
        fetchHistory(client, profile, chats, entitlement, modelProfile, speed, history)
        assertTrue(history.value.isEmpty())

        logoutAccount(client, profile, current, chats, entitlement, history)
        assertNull(profile.value)
        assertNull(current.value)
        assertTrue(chats.value.isEmpty())
        assertNull(entitlement.value)
    }

    @Test
    fun refusalsReachTheCallerAndAFailedLogoutStillClears() = runBlocking {
        // The "error" string from the 401 body becomes the exception message.
        val refused = runCatching { client.signIn("ann@x.example", "wrong") }.exceptionOrNull()
        assertEquals("Wrong email or password.", refused?.message)
        // No sign-in has succeeded yet, so the request carries no valid token.
        assertEquals("Not signed in.", runCatching { client.call("account/profile") }.exceptionOrNull()?.message)

        client.signIn("ann@x.example", "pw")
        loadAccount(client, profile, chats, entitlement, modelProfile, speed)
        // Set by hand so that logout has a current chat to clear.
        current.value = JSONObject().put("id", "c1")
        history.value = listOf(JSONObject())
        failLogout = true
        // The 500 surfaces as an IOException, yet every holder is still cleared below.
        val failed = runCatching { logoutAccount(client, profile, current, chats, entitlement, history) }
        assertTrue(failed.exceptionOrNull() is IOException)
        assertNull(profile.value)
        assertNull(current.value)
        assertTrue(chats.value.isEmpty())
        assertNull(entitlement.value)
        assertTrue(history.value.isEmpty())
        // The session is gone on this side too: the next call goes out without the token.
        assertEquals("Not signed in.", runCatching { client.call("account/profile") }.exceptionOrNull()?.message)
    }
}
