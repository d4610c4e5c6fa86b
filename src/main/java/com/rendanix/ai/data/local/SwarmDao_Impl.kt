package com.rendanix.ai.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.rendanix.ai.model.Agent
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SwarmDao_Impl(
  __db: RoomDatabase,
) : SwarmDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAgent: EntityInsertAdapter<Agent>
  init {
    this.__db = __db
    this.__insertAdapterOfAgent = object : EntityInsertAdapter<Agent>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `agents` (`id`,`name`,`role`,`status`,`model`,`performance`,`tasksCompleted`,`specialty`,`currentTask`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Agent) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.role)
        statement.bindText(4, entity.status)
        statement.bindText(5, entity.model)
        statement.bindDouble(6, entity.performance)
        statement.bindLong(7, entity.tasksCompleted.toLong())
        statement.bindText(8, entity.specialty)
        val _tmpCurrentTask: String? = entity.currentTask
        if (_tmpCurrentTask == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpCurrentTask)
        }
      }
    }
  }

  public override suspend fun insertAgent(agent: Agent): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAgent.insert(_connection, agent)
  }

  public override fun getAllAgents(): Flow<List<Agent>> {
    val _sql: String = "SELECT * FROM agents"
    return createFlow(__db, false, arrayOf("agents")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfPerformance: Int = getColumnIndexOrThrow(_stmt, "performance")
        val _columnIndexOfTasksCompleted: Int = getColumnIndexOrThrow(_stmt, "tasksCompleted")
        val _columnIndexOfSpecialty: Int = getColumnIndexOrThrow(_stmt, "specialty")
        val _columnIndexOfCurrentTask: Int = getColumnIndexOrThrow(_stmt, "currentTask")
        val _result: MutableList<Agent> = mutableListOf()
        while (_stmt.step()) {
          val _item: Agent
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          val _tmpName: String = _stmt.getText(_columnIndexOfName)
          val _tmpRole: String = _stmt.getText(_columnIndexOfRole)
          val _tmpStatus: String = _stmt.getText(_columnIndexOfStatus)
          val _tmpModel: String = _stmt.getText(_columnIndexOfModel)
          val _tmpPerformance: Double = _stmt.getDouble(_columnIndexOfPerformance)
          val _tmpTasksCompleted: Int = _stmt.getLong(_columnIndexOfTasksCompleted).toInt()
          val _tmpSpecialty: String = _stmt.getText(_columnIndexOfSpecialty)
          val _tmpCurrentTask: String?
          if (_stmt.isNull(_columnIndexOfCurrentTask)) {
            _tmpCurrentTask = null
          } else {
            _tmpCurrentTask = _stmt.getText(_columnIndexOfCurrentTask)
          }
          _item = Agent(_tmpId,_tmpName,_tmpRole,_tmpStatus,_tmpModel,_tmpPerformance,_tmpTasksCompleted,_tmpSpecialty,_tmpCurrentTask)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
