/*
 * Checks that DesktopFrameCodec.decode reads the header that swdf builds and returns null for each
 * malformed or out-of-range frame.
 */
package com.rendanix.ai.remote

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DesktopFrameCodecTest {
    @Test
    fun `decodes a well-formed frame and rejects each out-of-bounds one`() {
        // Width 4096 and height 1 sit on the accepted bounds.
        val frame = DesktopFrameCodec.decode(swdf(9, 4096, 1))!!
        assertEquals(listOf(9, 4096, 1, 4), listOf(frame.sequence, frame.width, frame.height, frame.jpeg.size))
        assertEquals(1234L, frame.timestampMs)

        // Each entry breaks one rule. 27 bytes is below the 28-byte header, and the trailing byte
        // makes the length disagree with the declared payload size.
        val bad = mapOf(
            "short" to swdf(1, 2, 3).copyOf(27),
            "magic" to swdf(1, 2, 3).also { it[0] = 0 },
            "version" to swdf(1, 2, 3).also { it[4] = 2 },
            "width 0" to swdf(1, 0, 3),
            "width 4097" to swdf(1, 4097, 3),
            "height 65535" to swdf(1, 2, 65535),
            "trailing byte" to swdf(1, 2, 3) + byteArrayOf(0),
            "not a JPEG" to swdf(1, 2, 3, byteArrayOf(1, 2, 3, 4)),
            "payload under 4" to swdf(1, 2, 3, byteArrayOf(-1, -40, 0)),
            "over 8 MiB" to swdf(1, 2, 3, ByteArray(8 * 1024 * 1024).also { it[0] = -1; it[1] = -40 }),
        )
        bad.forEach { (name, data) -> assertNull(name, DesktopFrameCodec.decode(data)) }
    }
}
