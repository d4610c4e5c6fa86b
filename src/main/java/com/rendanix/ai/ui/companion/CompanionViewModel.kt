package com.rendanix.ai.ui.companion

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rendanix.ai.remote.ConnectionInfo
import com.rendanix.ai.remote.RemoteClient
import com.rendanix.ai.remote.RemoteException
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Connects to the desktop with the typed-in connection info (kept for the next visit) and loads
 * its tasks; choosing a team member narrows the tasks to that member.
 */
class CompanionViewModel @Inject constructor(
    private val api: CompanionApi,
    private val connection: RemoteClient,
    @ApplicationContext context: Context,
) : ViewModel() {

    data class UiState(
        val hosts: String = "",
        val fingerprint: String = "",
        val tasks: List<TaskItem> = emptyList(),
        val selected: TeamMember? = null,
        val error: String? = null,
    ) {
        /** The selected member's tasks, or all of them. */
        val shownTasks: List<TaskItem> get() = selected?.let { m -> tasks.filter { it.role == m.id } } ?: tasks
    }

    private val prefs = context.getSharedPreferences("companion", Context.MODE_PRIVATE)

    private val _uiState = MutableStateFlow(
        UiState(prefs.getString("hosts", null).orEmpty(), prefs.getString("fingerprint", null).orEmpty()),
    )
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    val connectionState: StateFlow<RemoteClient.State> = connection.state

    fun setHosts(text: String) = _uiState.update { it.copy(hosts = text) }

    fun setFingerprint(text: String) = _uiState.update { it.copy(fingerprint = text) }

    /** Hosts are separated by commas, spaces or new lines. */
    fun connect() {
        val s = _uiState.value
        prefs.edit().putString("hosts", s.hosts).putString("fingerprint", s.fingerprint).apply()
        val info = ConnectionInfo(s.hosts.split(',', ' ', '\n').filter { it.isNotBlank() }, s.fingerprint.trim())
        viewModelScope.launch {
            try {
                connection.connect(info)
            } catch (e: RemoteException) {
                // The connection state carries the failure hint.
                return@launch
            }
            val tasks = runCatching { api.tasks() }
            _uiState.update {
                it.copy(
                    tasks = tasks.getOrDefault(emptyList()),
                    error = tasks.exceptionOrNull()?.let { e -> "Tasks could not load: ${e.message}" },
                )
            }
        }
    }

    /** Choosing the selected member again shows every task. */
    fun select(member: TeamMember) = _uiState.update { it.copy(selected = member.takeIf { m -> m != it.selected }) }
}
