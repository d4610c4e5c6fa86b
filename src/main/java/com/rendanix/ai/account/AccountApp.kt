/*
 * Runs the account screen as one composable whose remembered states hold the signed-in account's
 * data, with small suspend helpers that call the AccountClient and write their results into those
 * states. Every button sends its work through the local run function, which launches on the
 * composition's coroutine scope, raises the busy flag and turns any exception into the error text.
 * Whether profile is null decides the layout: null draws the sign-in form, anything else the
 * scrolling account list. The open conversation lives in current, and sending needs it set,
 * because the send path reads its id.
 */
package com.rendanix.ai.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.rendanix.ai.byok.RoutingProfile
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Replaces the open conversation with the server's copy, fetched by the list entry's id; getString
 * throws when the entry has no id, and run shows that as the error.
 */
private suspend fun loadConversation(client: AccountClient, chat: JSONObject, current: MutableState<JSONObject?>) {
    current.value = client.call("conversations/${chat.getString("id")}")
}

/**
 * Sends to the open conversation, keeps the returned conversation as current, then reloads the
 * account states through refresh.
 */
private suspend fun sendMessage(client: AccountClient, text: String, current: MutableState<JSONObject?>, prompt: MutableState<String>, profile: MutableState<JSONObject?>, chats: MutableState<List<JSONObject>>, entitlement: MutableState<JSONObject?>, modelProfile: MutableState<String>, speed: MutableState<String>) {
    // Requires a loaded conversation; throws NullPointerException when current is null.
    val chat = current.value!!.getString("id")
    // The reply replaces current wholesale, so the shown messages come from the server rather than
    // from appending the sent text locally.
    current.value = client.send(chat, text)
    prompt.value = ""
    // Clearing the prompt and refreshing come only after a successful send, so a failed send keeps
    // the typed text.
    refresh(client, profile, chats, entitlement, modelProfile, speed)
}

/** Speeds the model-preferences form offers. */
private val SPEEDS = listOf("standard", "fast")

/**
 * The web account screen: a sign-in form until a profile is loaded, then profile and entitlement,
 * model preferences, conversations with the open one and its composer, billing history and log out.
 * It creates its own [AccountClient], so the session lasts as long as the screen.
 */
@Composable
fun AccountApp(onBack: () -> Unit) {
    // remember keeps one client across recompositions; a fresh instance on each redraw would start
    // signed out every time.
    val client = remember { AccountClient() }
    // Coroutines launched on this scope are cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // Holds the message of the last failed call; run clears it as the next call starts.
    val error = remember { mutableStateOf<String?>(null) }
    // True while a run block executes; the buttons, chips, conversation rows and composer read it,
    // but the sign-in text fields do not.
    val busy = remember { mutableStateOf(false) }
    // Null means signed out and selects the sign-in form below.
    val profile = remember { mutableStateOf<JSONObject?>(null) }
    val chats = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val entitlement = remember { mutableStateOf<JSONObject?>(null) }
    // Empty until preferences load, so no chip shows as selected; the chips change these locally
    // until Save preferences is pressed.
    val modelProfile = remember { mutableStateOf("") }
    val speed = remember { mutableStateOf("") }
    // The open conversation as the server returned it; null hides the conversation item and its
    // composer.
    val current = remember { mutableStateOf<JSONObject?>(null) }
    val prompt = remember { mutableStateOf("") }
    val history = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // Separates never fetched from fetched but empty, so the no-transactions notice appears only
    // after a fetch.
    val historyShown = remember { mutableStateOf(false) }

    // One account call at a time: the controls are disabled while it runs, so a refresh can't
    // overwrite a choice made meanwhile. A failure shows the server's message and leaves the states
    // as the account function left them.
    fun run(block: suspend () -> Unit) {
        scope.launch {
            busy.value = true
            error.value = null
            try {
                block()
            } catch (e: Exception) {
                // Falls back to toString when the exception has no message, so a message-less
                // failure still shows some text.
                error.value = e.message ?: e.toString()
            } finally {
                // Being in finally, this re-enables the controls after success, failure and
                // cancellation alike.
                busy.value = false
            }
        }
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("Back") }
                Text("Account", style = MaterialTheme.typography.titleLarge)
            }
            // The error line sits above both the sign-in form and the account list.
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Read once into a local so the non-null check holds for the branch below; a
            // MutableState property cannot be smart cast.
            val account = profile.value
            if (account == null) {
                // ── Sign in: a refusal keeps the form and what was typed ──
                OutlinedTextField(
                    value = email.value, onValueChange = { email.value = it },
                    label = { Text("Email") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(
                    value = password.value, onValueChange = { password.value = it },
                    label = { Text("Password") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
                Button(
                    onClick = {
                        run {
                            // The email is trimmed but the password is sent as typed; when signIn
                            // throws, loadAccount never runs and the form stays.
                            client.signIn(email.value.trim(), password.value)
                            loadAccount(client, profile, chats, entitlement, modelProfile, speed)
                        }
                    },
                    enabled = !busy.value) { Text("Sign in") }
            } else LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // ── Profile and entitlement ──
                item {
                    val plan = entitlement.value
                    Text(account.optString("name"), style = MaterialTheme.typography.titleMedium)
                    Text(account.optString("email"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // Example: an entitlement with plan "pro" and paid true shows "Plan: pro
                    // (paid)"; before the entitlement loads, plan is null and the line reads
                    // "Plan: unknown (not paid)"; an entitlement lacking "plan" shows an empty
                    // name, since optString gives "".
                    Text("Plan: ${plan?.optString("plan") ?: "unknown"}" +
                        if (plan?.optBoolean("paid") == true) " (paid)" else " (not paid)")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(
                            onClick = { run { reloadAccount(client, profile, chats, entitlement, modelProfile, speed) } },
                            enabled = !busy.value) { Text("Reload") }
                        OutlinedButton(
                            onClick = {
                                run {
                                    // The local fields reset in finally, so they clear even when
                                    // logoutAccount throws, and run still shows that error;
                                    // resetting historyShown keeps the empty-history notice hidden
                                    // for the next account until it fetches.
                                    try {
                                        logoutAccount(client, profile, current, chats, entitlement, history)
                                    } finally {
                                        modelProfile.value = ""
                                        speed.value = ""
                                        prompt.value = ""
                                        password.value = ""
                                        historyShown.value = false
                                    }
                                }
                            },
                            enabled = !busy.value) { Text("Log out") }
                    }
                }
                // ── Model profile and speed ──
                item {
                    Text("Model profile", style = MaterialTheme.typography.titleSmall)
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One chip per RoutingProfile entry, selected when its code equals
                        // modelProfile, so a saved code matching no entry leaves every chip
                        // unselected.
                        RoutingProfile.entries.forEach { option ->
                            FilterChip(
                                selected = modelProfile.value == option.code,
                                onClick = { modelProfile.value = option.code },
                                enabled = !busy.value,
                                label = { Text(option.label) })
                        }
                    }
                    Text("Speed", style = MaterialTheme.typography.titleSmall)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Same selection rule as the profile chips, against the fixed SPEEDS list.
                        SPEEDS.forEach { option ->
                            FilterChip(
                                selected = speed.value == option,
                                onClick = { speed.value = option },
                                enabled = !busy.value,
                                label = { Text(option) })
                        }
                    }
                    // Passes the edited modelProfile and speed states along with the refresh
                    // states.
                    Button(
                        onClick = { run { saveModelPreferences(client, profile, chats, entitlement, modelProfile, speed) } },
                        enabled = !busy.value) { Text("Save preferences") }
                }
                // ── Conversations ──
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Conversations", style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                        // Disabled while busy, like every other account action.
                        OutlinedButton(
                            onClick = { run { startNewChat(client, current, profile, chats, entitlement, modelProfile, speed) } },
                            enabled = !busy.value) { Text("New chat") }
                    }
                }
                // Keys each row by conversation id so rows keep their identity when refresh
                // reorders the list; an entry without an id makes getString throw, and duplicate
                // ids are rejected as keys by LazyColumn.
                items(chats.value, key = { it.getString("id") }) { chat ->
                    val open = current.value?.optString("id") == chat.getString("id")
                    // The open conversation's title is drawn in the primary colour, matched by id
                    // against current.
                    Text(
                        text = chat.optString("title"),
                        color = if (open) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(enabled = !busy.value) { run { loadConversation(client, chat, current) } }
                            .padding(vertical = 8.dp))
                }
                // ── The open conversation and its composer ──
                current.value?.let { chat ->
                    item {
                        Text(chat.optString("title"), style = MaterialTheme.typography.titleSmall)
                        // A conversation without a messages array shows only its title and the
                        // composer.
                        val messages = chat.optJSONArray("messages") ?: JSONArray()
                        for (i in 0 until messages.length()) {
                            val message = messages.getJSONObject(i)
                            // Missing role or text prints as an empty string, since optString
                            // defaults to "".
                            Text("${message.optString("role")}: ${message.optString("text")}")
                        }
                        OutlinedTextField(
                            value = prompt.value, onValueChange = { prompt.value = it },
                            label = { Text("Message") }, enabled = !busy.value, modifier = Modifier.fillMaxWidth())
                        // The prompt is read before run, so the send uses the text as it was at
                        // the tap; a blank prompt keeps the button disabled.
                        Button(
                            onClick = {
                                val text = prompt.value
                                run { sendMessage(client, text, current, prompt, profile, chats, entitlement, modelProfile, speed) }
                            },
                            enabled = !busy.value && prompt.value.isNotBlank()) { Text("Send") }
                    }
                }
                // ── Billing history ──
                item {
                    OutlinedButton(
                        onClick = {
                            run {
                                fetchHistory(client, profile, chats, entitlement, modelProfile, speed, history)
                                // Set only after fetchHistory returns, so a failed fetch leaves
                                // the empty-history notice hidden.
                                historyShown.value = true
                            }
                        },
                        enabled = !busy.value) { Text("Billing history") }
                    if (historyShown.value && history.value.isEmpty()) Text("No transactions yet.")
                    // Each entry prints date, description and amount separated by two spaces;
                    // absent fields print empty.
                    history.value.forEach { entry ->
                        Text("${entry.optString("date")}  ${entry.optString("description")}  ${entry.optString("amount")}")
                    }
                }
            }
        }
    }
}
