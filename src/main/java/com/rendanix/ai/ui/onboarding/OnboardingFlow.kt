/*
 * Models the onboarding wizard's position as an immutable value made of the step, the ordered
 * selected provider ids, and the provider being configured. Each move returns a changed copy, and
 * ids unknown to ProviderCatalog are ignored. next and back pass through CONNECT once per selected
 * provider, and skip it when none are selected. encode writes three pipe-separated fields, which
 * decode reads back.
 */
package com.rendanix.ai.ui.onboarding

import com.rendanix.ai.byok.ProviderCatalog

data class OnboardingFlow(
    val step: OnboardingStep = OnboardingStep.WELCOME,
    val selected: List<String> = emptyList(),
    val current: String? = null,
) {
    /** Toggle a provider in the order-preserving selection set. */
    fun toggle(id: String): OnboardingFlow {
        // Unknown ids leave the flow unchanged.
        if (ProviderCatalog.get(id) == null) return this
        // With catalog order a, b, c and selection [c], toggling a gives [a, c], and toggling c
        // then gives [a].
        val next = if (selected.contains(id)) {
            selected - id
        } else {
            // Rebuild in catalog order.
            ProviderCatalog.all.map { it.id }.filter { it in selected || it == id }
        }
        return copy(selected = next)
    }

    /**
     * Go to the configure step for [id] (auto‑selects it if it isn't yet selected,
     * preserving catalog order).
     */
    fun connect(id: String): OnboardingFlow {
        if (ProviderCatalog.get(id) == null) return this
        val sel = if (id in selected) {
            selected
        } else {
            // Adding an id rebuilds the list from the catalog, as toggle does, so the selection
            // stays in catalog order.
            ProviderCatalog.all.map { it.id }.filter { it in selected || it == id }
        }
        return copy(step = OnboardingStep.CONNECT, selected = sel, current = id)
    }

    /** Well‑ordered forward move. */
    fun next(): OnboardingFlow = when (step) {
        OnboardingStep.WELCOME -> copy(step = OnboardingStep.CHOOSE)
        OnboardingStep.CHOOSE -> if (selected.isEmpty()) {
            // With no providers selected, the CONNECT step is skipped and current is cleared.
            copy(step = OnboardingStep.TEST, current = null)
        } else {
            copy(step = OnboardingStep.CONNECT, current = selected.first())
        }
        OnboardingStep.CONNECT -> {
            // indexOf gives -1 when current is null or not selected, which moves on to TEST. With
            // [a, b], a moves to b and b moves to TEST.
            val idx = selected.indexOf(current)
            when {
                idx in selected.indices && idx < selected.lastIndex -> copy(current = selected[idx + 1])
                else -> copy(step = OnboardingStep.TEST)
            }
        }
        OnboardingStep.TEST -> copy(step = OnboardingStep.INTELLIGENCE)
        OnboardingStep.INTELLIGENCE -> copy(step = OnboardingStep.FINISH)
        OnboardingStep.FINISH -> this
    }

    /**
     * Back move; returns null at the very first step.
     * The configure step steps backwards provider‑by‑provider.
     */
    fun back(): OnboardingFlow? = when (step) {
        OnboardingStep.WELCOME -> null
        OnboardingStep.CHOOSE -> copy(step = OnboardingStep.WELCOME)
        OnboardingStep.CONNECT -> {
            val idx = selected.indexOf(current)
            // At the first provider, or with an unmatched current, this returns to CHOOSE and
            // leaves current as it was.
            if (idx > 0) copy(current = selected[idx - 1]) else copy(step = OnboardingStep.CHOOSE)
        }
        OnboardingStep.TEST -> if (selected.isEmpty()) {
            copy(step = OnboardingStep.CHOOSE)
        } else {
            // Going back from TEST resumes at the last provider, mirroring how next leaves
            // CONNECT.
            copy(step = OnboardingStep.CONNECT, current = selected.last())
        }
        OnboardingStep.INTELLIGENCE -> copy(step = OnboardingStep.TEST)
        OnboardingStep.FINISH -> copy(step = OnboardingStep.INTELLIGENCE)
    }

    /** Compact signature for SavedStateHandle persistence. */
    fun encode(): String = listOf(step.name, selected.joinToString(","), current ?: "").joinToString("|")

    companion object {
        fun decode(value: String?): OnboardingFlow {
            if (value == null) return OnboardingFlow()
            val parts = value.split("|")
            // A malformed value or an unknown step name yields a fresh flow at WELCOME.
            if (parts.size != 3) return OnboardingFlow()
            val step = OnboardingStep.entries.firstOrNull { it.name == parts[0] } ?: return OnboardingFlow()
            // Ids no longer in the catalog are dropped from both fields.
            val selected = parts[1].split(",").filter { ProviderCatalog.get(it) != null }
            val current = parts[2].takeIf { ProviderCatalog.get(it) != null }
            return OnboardingFlow(
                step = if (step == OnboardingStep.CONNECT && current == null) OnboardingStep.CHOOSE else step,
                selected = selected,
                current = current,
            )
        }
    }
}
