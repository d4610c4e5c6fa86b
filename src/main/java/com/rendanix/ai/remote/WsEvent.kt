package com.rendanix.ai.remote

/** What the desktop's WebSocket delivers. */
sealed class WsEvent {
    /** One SWDF frame of the desktop's screen: a JPEG of [width] x [height]. */
    class DesktopFrame(
        val sequence: Int,
        val width: Int,
        val height: Int,
        val jpeg: ByteArray,
        val timestampMs: Long,
    ) : WsEvent()

    /** The stream ended. */
    data class Closed(val reason: String) : WsEvent()
}
