package com.rendanix.ai.byok

/**
 * A deliberately small server-sent-events parser.
 *
 * Handles events, data, comments and blank-line dispatch; other fields such
 * as id and retry are ignored.
 *
 * `feed()` takes whatever text arrived — a chunk can end in the middle of a
 * line, so the partial line is held until it completes.
 */
internal class SseParser {
    private val pending = StringBuilder()
    private var event: String? = null
    private val data = StringBuilder()
    private var hasData = false
    /**
     * Kept across feed() calls, so a CRLF split between two chunks still counts as one line end.
     */
    private var lastWasCr = false

    /** Feed a chunk of text; returns the complete events it finished. */
    fun feed(chunk: String): List<SseEvent> {
        val out = mutableListOf<SseEvent>()
        for (c in chunk) {
            // CRLF and CR both end a line; fold CRLF down to one terminator.
            if (lastWasCr) {
                lastWasCr = false
                if (c == '\n') continue
            }
            when (c) {
                '\n', '\r' -> {
                    if (c == '\r') lastWasCr = true
                    line(pending.toString(), out)
                    pending.setLength(0)
                }
                else -> pending.append(c)
            }
        }
        return out
    }

    /** Call at end of stream to flush a final un-terminated event. */
    fun finish(): List<SseEvent> {
        val out = mutableListOf<SseEvent>()
        if (pending.isNotEmpty()) {
            line(pending.toString(), out)
            pending.setLength(0)
        }
        // Emits a last event even when the stream ends without a blank line.
        dispatch(out)
        return out
    }

    private fun line(line: String, out: MutableList<SseEvent>) {
        // A blank line ends the event.
        if (line.isEmpty()) { dispatch(out); return }
        if (line.startsWith(":")) return               // comment
        val colon = line.indexOf(':')
        // A line without a colon is a field name with an empty value, so a bare "data" adds an
        // empty data line.
        val field = if (colon < 0) line else line.substring(0, colon)
        // Per spec, a single leading space after the colon is stripped.
        var value = if (colon < 0) "" else line.substring(colon + 1)
        if (value.startsWith(" ")) value = value.substring(1)
        when (field) {
            "event" -> event = value
            "data" -> {
                // Several data lines join with single newlines and no trailing newline, e.g. "a"
                // and "b" give "a\nb".
                if (hasData) data.append('\n')
                data.append(value)
                hasData = true
            }
            // Other fields (id, retry) are ignored.
        }
    }

    private fun dispatch(out: MutableList<SseEvent>) {
        // A frame with no data line is dropped but still clears its event name. "data:" with
        // nothing after it dispatches empty data.
        if (hasData) out.add(SseEvent(event, data.toString()))
        event = null
        data.setLength(0)
        hasData = false
    }
}
