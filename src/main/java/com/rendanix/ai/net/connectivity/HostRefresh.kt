/*
 * Host list, whether it changed, and which hosts were added or removed.
 */
package com.rendanix.ai.net.connectivity

data class HostRefresh(
    val hosts: List<String>,
    val changed: Boolean,
    val added: List<String>,
    val removed: List<String>
)
