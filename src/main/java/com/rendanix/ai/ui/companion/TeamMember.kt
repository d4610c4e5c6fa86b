package com.rendanix.ai.ui.companion

/** One agent of the desktop's team; tasks name it by [id] in their role. */
data class TeamMember(val id: String, val name: String)

/** The desktop's team, in the order the companion screen lists it. */
internal val desktopAgents = listOf(
    TeamMember("planner", "Planner"),
    TeamMember("coder", "Coder"),
    TeamMember("reviewer", "Reviewer"),
    TeamMember("tester", "Tester"),
)
