/*
 * Keeps the chat screen's state in one StateFlow and turns each send or retry into a single
 * streamed assistant reply. send and retry first build a route plan from the repository's routing
 * settings and the pinned model. When that plan needs unknown-price consent, the prompt is parked
 * in consentPending and grantConsent later replays the same call. Otherwise generate appends a
 * streaming assistant message, hands the plan to the router and writes deltas into that message by
 * id until a final status is set. The streaming flag blocks open, newChat, retry and new sends
 * while a reply runs, and SavedStateHandle keeps the open conversation id and the pinned model.
 */
package com.rendanix.ai.ui.shell

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rendanix.ai.byok.ByokRepository
import com.rendanix.ai.byok.ChatTurn
import com.rendanix.ai.byok.Conversation
import com.rendanix.ai.byok.ConversationStore
import com.rendanix.ai.byok.ErrorKind
import com.rendanix.ai.byok.MessageStatus
import com.rendanix.ai.byok.ModelInfo
import com.rendanix.ai.byok.ModelRef
import com.rendanix.ai.byok.ModelRouter
import com.rendanix.ai.byok.ProviderError
import com.rendanix.ai.byok.ProviderException
import com.rendanix.ai.byok.RouteOutcome
import com.rendanix.ai.byok.RoutePlan
import com.rendanix.ai.byok.StoredMessage
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Owns conversations, the streaming send state machine, and manual model
 * selection. A single coroutine streams each reply so Stop is an ordinary
 * `job.cancel()`; the partial text, notices, and the model that actually
 * produced it are finalized from incrementally-mutated locals, never read back
 * out of a [CancellationException]-suspended state.
 */
class ChatViewModel @Inject constructor(
    private val saved: SavedStateHandle,
    private val repo: ByokRepository,
    private val store: ConversationStore,
    private val router: ModelRouter,
) : ViewModel() {

    /**
     * The pin is restored from the saved handle; a stored value that does not split into exactly
     * two parts restores no pin.
     */
    private val _state = MutableStateFlow(
        ChatUiState(selectedModel = saved.get<String>(K_MODEL)?.let { decodeRef(it) })
    )
    val state: StateFlow<ChatUiState> = _state.asStateFlow()

    /**
     * Holds the coroutine started by the latest generate; stop cancels it, which is a no-op once
     * it has finished.
     */
    private var job: Job? = null

    /** The assistant message that the pending consent retries; null when it sends a new prompt. */
    private var consentRetry: String? = null

    init {
        viewModelScope.launch {
            repo.load()
            refreshList()
            // Reopening goes through open, so it is skipped if a reply is already streaming by
            // then.
            saved.get<String>(K_CURRENT)?.let { open(it) }
        }
    }

    private suspend fun refreshList() {
        val list = withContext(Dispatchers.IO) { store.list() }
        _state.update { it.copy(conversations = list) }
    }

    fun open(id: String) {
        if (_state.value.streaming) return
        viewModelScope.launch {
            // An id the store cannot load leaves both the state and the saved id unchanged.
            val c = withContext(Dispatchers.IO) { store.load(id) } ?: return@launch
            saved.set(K_CURRENT, c.id)
            _state.update { it.copy(current = c) }
        }
    }

    fun newChat() {
        if (_state.value.streaming) return
        saved.set(K_CURRENT, null)
        _state.update { it.copy(current = null) }
    }

    fun delete(id: String) = viewModelScope.launch {
        // Never delete the conversation that is streaming: its final save
        // would write it back.
        if (_state.value.streaming && _state.value.current?.id == id) return@launch
        withContext(Dispatchers.IO) { store.delete(id) }
        // The streaming guard above has passed by here, so newChat's own streaming check does not
        // block clearing the deleted conversation.
        if (_state.value.current?.id == id) newChat()
        refreshList()
    }

    fun selectModel(ref: ModelRef?) {
        saved.set(K_MODEL, ref?.let { "${it.providerId}$SEP${it.modelId}" })
        _state.update { it.copy(selectedModel = ref) }
    }

    fun stop() {
        // Cancellation lands in generate's CancellationException branch, which marks the message
        // STOPPED and keeps the partial text.
        job?.cancel()
    }

    fun send(text: String) {
        val prompt = text.trim()
        // Whitespace-only input is ignored, and a send during streaming is dropped rather than
        // queued.
        if (prompt.isEmpty() || _state.value.streaming) return
        val plan = plan()
        // Consent gate: compute can never be spent at unknown cost silently.
        // Park the draft until the user approves.
        if (plan.needsUnknownPriceConsent) {
            // A null consentRetry tells grantConsent to replay this as a new prompt through send
            // instead of retry.
            consentRetry = null
            _state.update { it.copy(consentPending = prompt) }
            return
        }
        // With no open conversation, a new one is created and titled from this first prompt.
        val base = _state.value.current ?: Conversation(title = ConversationStore.titleFrom(prompt))
        val conv = base.copy(
            updatedAt = System.currentTimeMillis(),
            messages = base.messages + StoredMessage(role = "user", content = prompt),
        )
        generate(conv, plan)
    }

    fun grantConsent() {
        val pending = _state.value.consentPending ?: return
        _state.update { it.copy(consentPending = null) }
        viewModelScope.launch {
            // The policy is updated before the replay so that the replayed call plans against the
            // new setting.
            repo.setRouting(repo.routing.value.copy(allowUnknownPrice = true))
            // send and retry build a fresh plan from the updated routing policy.
            consentRetry?.let { retry(it) } ?: send(pending)
        }
    }

    /**
     * Only the parked prompt is dropped; the routing policy stays as it was.
     */
    fun denyConsent() = _state.update { it.copy(consentPending = null) }

    fun retry(messageId: String) {
        val conv = _state.value.current ?: return
        if (_state.value.streaming) return
        val idx = conv.messages.indexOfFirst { it.id == messageId }
        // A missing id or a non-assistant message makes retry a no-op.
        if (idx < 0 || conv.messages[idx].role != "assistant") return
        // Drop the assistant turn and resend from the user message above it.
        val plan = plan()
        if (plan.needsUnknownPriceConsent) {
            consentRetry = messageId
            _state.update {
                // The nearest earlier user text only marks consent as pending; with no user
                // message above, this is null and grantConsent returns early.
                it.copy(consentPending = conv.messages.take(idx).lastOrNull { m -> m.role == "user" }?.content)
            }
            return
        }
        // Everything from the retried message on is dropped, so retrying message 3 of 6 keeps
        // messages 0 to 2.
        generate(conv.copy(messages = conv.messages.take(idx)), plan)
    }

    private fun plan(): RoutePlan = router.plan(
        config = repo.routing.value,
        available = repo.availableModels(),
        verified = repo.verifiedModels(),
        latency = repo.latencies(),
        pinned = _state.value.selectedModel,
    )

    private fun history(conv: Conversation): List<ChatTurn> {
        // Failed and blank assistant replies are left out. takeLast applies after this filter, so
        // the request carries at most 40 turns plus the system prompt.
        val turns = conv.messages
            .filter { it.role == "user" || (it.role == "assistant" && it.content.isNotBlank() && it.status != MessageStatus.ERROR) }
            .takeLast(40) // bound replayed context
            .map { ChatTurn(it.role, it.content) }
        return listOf(ChatTurn("system", SYSTEM_PROMPT)) + turns
    }

    /**
     * Changes only the message with a matching id in the current conversation; with no current
     * conversation the state is left as is.
     */
    private fun updateAssistant(id: String, f: (StoredMessage) -> StoredMessage) {
        _state.update { st ->
            val c = st.current ?: return@update st
            st.copy(current = c.copy(messages = c.messages.map { if (it.id == id) f(it) else it }))
        }
    }

    /** Streams one assistant reply for [start] (whose last message is the user's). */
    private fun generate(start: Conversation, plan: RoutePlan) {
        // Turns are built before the empty placeholder is appended, so the placeholder is never
        // sent.
        val turns = history(start)
        val assistant = StoredMessage(role = "assistant", content = "", status = MessageStatus.STREAMING)
        val conv = start.copy(
            updatedAt = System.currentTimeMillis(),
            messages = start.messages + assistant,
        )
        // Saving the id here lets a recreated view model reopen the streaming conversation.
        saved.set(K_CURRENT, conv.id)
        _state.update { it.copy(current = conv, streaming = true) }

        job = viewModelScope.launch {
            val notices = mutableListOf<String>()
            val buffer = StringBuilder()
            // The model that most recently started producing; used to label
            // partial output when the stream is stopped. Null when nothing
            // ever started.
            var producer: ModelInfo? = null
            // Each attempt resets the buffer and the message text, so a fallback model never
            // appends to text from an earlier model. A missing key throws an AUTH
            // ProviderException inside that attempt.
            try {
                // A plain val: Kotlin 2.2 rejects a when-subject val whose lambdas declare a var.
                val outcome = router.execute(
                    plan = plan,
                    onNotice = { notices.add(it.text); updateAssistant(assistant.id) { m -> m.copy(notices = notices.toList()) } },
                    onProviderFailure = { ref, err -> launch { repo.markFailure(ref, err) } },
                    attempt = { m ->
                        producer = m
                        buffer.setLength(0)
                        updateAssistant(assistant.id) { msg -> msg.copy(content = "", model = m.ref) }
                        val key = repo.storedKey(m.providerId)
                            ?: throw ProviderException(ProviderError(ErrorKind.AUTH, "No key is stored for ${m.providerId}."))
                        var lastPush = 0L
                        repo.client.streamChat(m.providerId, key, m.id, turns)
                            .collect { delta ->
                                buffer.append(delta)
                                val now = System.currentTimeMillis()
                                // Pushes to the UI at most once per 48 ms; lastPush starts at 0,
                                // so the first delta always pushes. Deltas inside the window stay
                                // only in the buffer until the final content is written.
                                if (now - lastPush > 48) {
                                    lastPush = now
                                    // The buffer is copied to a String first, so the update lambda
                                    // writes a fixed value.
                                    val snapshot = buffer.toString()
                                    updateAssistant(assistant.id) { msg -> msg.copy(content = snapshot) }
                                }
                            }
                        buffer.toString()
                    },
                )
                when (outcome) {
                    is RouteOutcome.Success -> updateAssistant(assistant.id) {
                        it.copy(
                            content = outcome.value,
                            model = outcome.model.ref,
                            status = MessageStatus.COMPLETE,
                            notices = notices.toList(),
                        )
                    }
                    is RouteOutcome.Failure -> updateAssistant(assistant.id) {
                        // Partial text and its model are kept only when the router reports that
                        // output was emitted; otherwise both are blanked.
                        it.copy(
                            content = if (outcome.partialOutputEmitted) buffer.toString() else "",
                            model = if (outcome.partialOutputEmitted) outcome.lastModel?.ref else null,
                            status = MessageStatus.ERROR,
                            error = outcome.error.message,
                            notices = notices.toList(),
                        )
                    }
                }
            } catch (_: CancellationException) {
                // Stopped: keep whatever streamed. producer is non-null
                // whenever the buffer holds anything, so the partial output and
                // its labels always belong to the same model.
                updateAssistant(assistant.id) {
                    it.copy(
                        content = buffer.toString(),
                        model = if (buffer.isNotEmpty()) producer?.ref else null,
                        status = MessageStatus.STOPPED,
                        notices = notices.toList(),
                    )
                }
            } finally {
                // Runs on every exit path, including unexpected throwables:
                // the composer must never be stranded in streaming mode.
                withContext(NonCancellable) {
                    // The streaming flag is cleared before the save, so the composer unlocks even
                    // while the write is still running.
                    _state.update { it.copy(streaming = false) }
                    _state.value.current?.let { current ->
                        val finalConv = current.copy(updatedAt = System.currentTimeMillis())
                        withContext(Dispatchers.IO) {
                            // A failed save is swallowed here; the reply stays in memory but is
                            // not persisted.
                            runCatching { store.save(finalConv) }
                        }
                    }
                    // The list is refreshed so that a new conversation or a changed updatedAt
                    // shows up.
                    refreshList()
                }
            }
        }
    }

    companion object {
        private const val K_CURRENT = "chat.current"
        private const val K_MODEL = "chat.model"
        private const val SEP = "\u0000"

        /**
         * history always places this prompt first as the system turn.
         */
        const val SYSTEM_PROMPT =
            "You are SWARM, an AI software development partner. Answer clearly and " +
            "concisely. Put code in fenced code blocks with a language tag."

        private fun decodeRef(v: String): ModelRef? {
            // Exactly one separator is needed; any other count returns null.
            val parts = v.split(SEP).takeIf { it.size == 2 } ?: return null
            return ModelRef(parts[0], parts[1])
        }
    }
}
