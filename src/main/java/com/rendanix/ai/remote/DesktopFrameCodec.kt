/*
 * Reads a fixed 28-byte big-endian header field by field, validates each field, and copies the
 * remaining bytes out as the JPEG payload.
 */
package com.rendanix.ai.remote

import java.nio.ByteBuffer
import java.nio.ByteOrder

private const val FRAME_MAGIC = 0x53574446
private const val FRAME_HEADER = 28

/** Dekodiert SWDF-v1-Frames mit JPEG-Nutzlast; fehlformatierte Frames ergeben null. */
object DesktopFrameCodec {
    fun decode(data: ByteArray): WsEvent.DesktopFrame? {
        // Rejecting short input first keeps the header reads below in bounds, and inputs over 8
        // MiB are refused.
        if (data.size < FRAME_HEADER || data.size > 8388608) return null
        val b = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN)
        if (b.int != FRAME_MAGIC) return null
        val version = b.get()
        val kind = b.get()
        val headerLen = b.short
        if (version.toInt() != 1 || kind.toInt() != 1 || headerLen.toInt() != FRAME_HEADER) return null
        val sequence = b.int
        // Masking reads the dimensions as unsigned, so 0xFFFF becomes 65535 rather than -1 and
        // then fails the range check.
        val width = b.short.toInt() and 0xffff
        val height = b.short.toInt() and 0xffff
        val timestampMs = b.long
        val jpegLen = b.int
        // The payload length must equal the bytes after the header, and requiring at least 4 keeps
        // the two-byte JPEG check in bounds.
        if (width !in 1..4096 ||
            height !in 1..4096 ||
            jpegLen != data.size - FRAME_HEADER ||
            jpegLen < 4
        ) return null
        // Minimaler JPEG-Magic-Check (FF D8).
        if (data[FRAME_HEADER] != 0xff.toByte() || data[FRAME_HEADER + 1] != 0xd8.toByte()) return null
        val jpeg = data.copyOfRange(FRAME_HEADER, data.size)
        return WsEvent.DesktopFrame(sequence, width, height, jpeg, timestampMs)
    }
}
