package com.rendanix.ai.ui.companion

import com.rendanix.ai.remote.RemoteClient
import javax.inject.Inject
import org.json.JSONArray

/** The desktop's companion API, over the connection's pinned route. */
class CompanionApi @Inject constructor(private val connection: RemoteClient) {

    /** The desktop's tasks: GET /tasks, a JSON array of {title, role, status, output}. */
    suspend fun tasks(): List<TaskItem> {
        val array = JSONArray(connection.get("/tasks"))
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            TaskItem(o.optString("title"), o.optString("role"), o.optString("status"), o.optString("output"))
        }
    }
}
