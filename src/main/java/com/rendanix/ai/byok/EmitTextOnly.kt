/*
 * Sets the emitted flag before forwarding text, so the first-token watchdog sees output.
 */
package com.rendanix.ai.byok

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<String>.emitTextOnly(emitted: Ref.BooleanRef, text: String) {
    emitted.element = true
    emit(text)
}
