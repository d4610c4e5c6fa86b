/*
 * Message lifecycle states, each with its stored string code.
 */
package com.rendanix.ai.byok

enum class MessageStatus(val code: String) {
    STREAMING("streaming"), COMPLETE("complete"), STOPPED("stopped"), ERROR("error");

    companion object {
        /**
         * Unknown or null codes fall back to COMPLETE.
         */
        fun fromCode(c: String?): MessageStatus = entries.find { it.code == c } ?: COMPLETE
    }
}
