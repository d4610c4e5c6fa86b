/*
 * Holds per-provider API key drafts in a state flow keyed by provider id, and forwards key tests,
 * saves, removals and routing edits to the repository. Every draft change goes through the draft
 * helper, which merges one transformed entry into the map. Testing records the exact trimmed text
 * it verified, so a save passes on a result only when it matches the text being stored. Routing
 * edits each read the current routing value in their own coroutine and write back a modified copy.
 */
package com.rendanix.ai.ui.byok

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rendanix.ai.byok.ByokRepository
import com.rendanix.ai.byok.ModelInfo
import com.rendanix.ai.byok.ModelRef
import com.rendanix.ai.byok.ProviderCatalog
import com.rendanix.ai.byok.RoutingProfile
import com.rendanix.ai.byok.TestResult
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Per-provider key drafts live in a transient map and are wiped on
 * save, remove and clear; the key itself is handed to the repository.
 */
class ProvidersViewModel @Inject constructor(
    private val repo: ByokRepository,
) : ViewModel() {

    val providers = repo.providers
    val routing = repo.routing

    data class KeyDraft(
        val text: String = "",
        val result: TestResult? = null,
        val testedText: String? = null, // the exact input `result` verified
        val testing: Boolean = false,
        val saved: Boolean = false,
        val error: String? = null,
    )

    private val _drafts = MutableStateFlow<Map<String, KeyDraft>>(emptyMap())
    val drafts: StateFlow<Map<String, KeyDraft>> = _drafts.asStateFlow()

    init { viewModelScope.launch { repo.load() } }

    /**
     * Starts from a blank draft when the id has none. The flow's update retries on contention, so
     * the transform may run more than once and must stay free of side effects.
     */
    private fun draft(id: String, f: (KeyDraft) -> KeyDraft) =
        _drafts.update { it + (id to f(it[id] ?: KeyDraft())) }

    /**
     * Input is capped at 512 characters, and any earlier error is cleared so a stale message
     * disappears as the user types.
     */
    fun setDraft(id: String, text: String) = draft(id) { it.copy(text = text.take(512), error = null) }

    fun clearDraft(id: String) = draft(id) { KeyDraft() }

    /**
     * Test the key in the draft when there is one; when the field is empty
     * but a key is already saved, re-test the stored key instead.
     */
    fun testDraft(id: String) {
        val text = _drafts.value[id]?.text?.trim().orEmpty()
        if (text.isEmpty()) {
            // A non-null key hint is taken to mean a key is stored for this provider.
            if (repo.provider(id)?.keyHint != null) testStored(id)
            else draft(id) { it.copy(error = "Paste an API key first.") }
            return
        }
        // The testing flag is set before launching so progress shows at once. If the repository
        // call throws, the result becomes null and is reported as an error.
        draft(id) { it.copy(testing = true, error = null) }
        viewModelScope.launch {
            val r = runCatching { repo.testDraft(id, text) }.getOrNull()
            draft(id) {
                it.copy(
                    testing = false,
                    result = r,
                    testedText = text,
                    error = if (r == null) "The test could not run. Retry." else null,
                )
            }
        }
    }

    fun save(id: String, onSaved: () -> Unit = {}) {
        // This snapshot is taken before the launch, so the save uses the test result and tested
        // text as they were at the time of the call.
        val d = _drafts.value[id] ?: KeyDraft()
        val text = d.text.trim()
        if (text.isEmpty()) {
            draft(id) { it.copy(error = "Paste an API key first.") }
            return
        }
        // The saved flag is raised before storing and is reset only if the save fails.
        draft(id) { it.copy(saved = true) }
        viewModelScope.launch {
            val stored = runCatching {
                // A test result only counts for the exact input it verified.
                val r = d.result?.takeIf { d.testedText == text }
                repo.saveKey(id, text, r)
            }.isSuccess
            if (stored) {
                draft(id) { KeyDraft() } // wipe the plaintext from UI state
                onSaved()
            } else {
                draft(id) { it.copy(saved = false, error = "Could not save the key securely. Retry.") }
            }
        }
    }

    /** Removes the stored key and returns the launched job. */
    fun remove(id: String): Job = viewModelScope.launch {
        repo.removeKey(id)
        draft(id) { KeyDraft() }
    }

    /** Re-test a stored key. */
    fun testStored(id: String): Job = viewModelScope.launch { runCatching { repo.test(id) } }

    /** Re-check every stored key. */
    fun testAll() { providers.value.filter { it.keyHint != null }.forEach { testStored(it.info.id) } }

    fun setProfile(profile: RoutingProfile): Job = viewModelScope.launch {
        repo.setRouting(routing.value.copy(profile = profile))
    }

    fun setAllowUnknownPrice(allow: Boolean): Job = viewModelScope.launch {
        repo.setRouting(routing.value.copy(allowUnknownPrice = allow))
    }

    fun toggleCustom(ref: ModelRef): Job = viewModelScope.launch {
        val cur = routing.value.custom
        // A present ref is removed, and a new one is appended to the end. For example, toggling c
        // on [a, b] gives [a, b, c].
        val next = if (ref in cur) cur - ref else cur + ref
        repo.setRouting(routing.value.copy(custom = next))
    }

    fun moveCustom(ref: ModelRef, delta: Int): Job = viewModelScope.launch {
        val list = routing.value.custom.toMutableList()
        val i = list.indexOf(ref)
        val j = i + delta
        // An absent ref (i = -1) or a target outside the list leaves routing unchanged. For
        // example, moving c by -1 in [a, b, c] gives i=2 and j=1, which yields [a, c, b].
        if (i < 0 || j < 0 || j >= list.size) return@launch
        list.removeAt(i)
        list.add(j, ref)
        repo.setRouting(routing.value.copy(custom = list))
    }

    fun availableModels(): List<ModelInfo> = repo.availableModels()

    fun keyPage(id: String) = ProviderCatalog.keyPageFor(id)
}
