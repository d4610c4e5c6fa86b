/*
 * Wraps a callback and one member so that invoking the object passes that member to the callback.
 */
package com.rendanix.ai.ui.companion

class MemberClickAction internal constructor(private val onAgent: (TeamMember) -> Unit, private val member: TeamMember) {

    operator fun invoke() = onAgent(member)

}
