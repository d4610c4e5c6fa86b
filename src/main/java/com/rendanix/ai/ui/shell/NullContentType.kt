/*
 * A stable singleton function that ignores its argument and always returns null.
 */
package com.rendanix.ai.ui.shell

@androidx.compose.runtime.Stable
internal object NullContentType : Function1<Any?, Nothing?> {
    override operator fun invoke(it: Any?): Nothing? = null
}
