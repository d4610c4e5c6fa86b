package com.rendanix.ai.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SwarmDatabase_Impl : SwarmDatabase() {
  private val _swarmDao: Lazy<SwarmDao> = lazy {
    SwarmDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "060cc68ba8408656b52942e290fd9aa7", "1fd889d26dd7cc38d23ef007b889be7c") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `agents` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `role` TEXT NOT NULL, `status` TEXT NOT NULL, `model` TEXT NOT NULL, `performance` REAL NOT NULL, `tasksCompleted` INTEGER NOT NULL, `specialty` TEXT NOT NULL, `currentTask` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ai_models` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `provider` TEXT NOT NULL, `size` TEXT NOT NULL, `status` TEXT NOT NULL, `quantization` TEXT NOT NULL, `isDefault` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER NOT NULL, `themeMode` TEXT NOT NULL, `activeProvider` TEXT NOT NULL, `localInferenceEnabled` INTEGER NOT NULL, `maxThreads` INTEGER NOT NULL, `telemetryEnabled` INTEGER NOT NULL, `selectedModelId` TEXT NOT NULL, `temperature` REAL NOT NULL, `maxTokens` INTEGER NOT NULL, `ollamaEndpoint` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `build_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `prompt` TEXT NOT NULL, `swarmName` TEXT NOT NULL, `agentCount` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `resultSummary` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '060cc68ba8408656b52942e290fd9aa7')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `agents`")
        connection.execSQL("DROP TABLE IF EXISTS `ai_models`")
        connection.execSQL("DROP TABLE IF EXISTS `settings`")
        connection.execSQL("DROP TABLE IF EXISTS `build_history`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsAgents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAgents.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAgents.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAgents.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAgents.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAgents.put("model", TableInfo.Column("model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAgents.put("performance", TableInfo.Column("performance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAgents.put("tasksCompleted", TableInfo.Column("tasksCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAgents.put("specialty", TableInfo.Column("specialty", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAgents.put("currentTask", TableInfo.Column("currentTask", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAgents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAgents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAgents: TableInfo = TableInfo("agents", _columnsAgents, _foreignKeysAgents, _indicesAgents)
        val _existingAgents: TableInfo = read(connection, "agents")
        if (!_infoAgents.equals(_existingAgents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |agents(com.rendanix.ai.model.Agent).
              | Expected:
              |""".trimMargin() + _infoAgents + """
              |
              | Found:
              |""".trimMargin() + _existingAgents)
        }
        val _columnsAiModels: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAiModels.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiModels.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiModels.put("provider", TableInfo.Column("provider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiModels.put("size", TableInfo.Column("size", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiModels.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiModels.put("quantization", TableInfo.Column("quantization", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiModels.put("isDefault", TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiModels.put("downloaded", TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAiModels: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAiModels: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAiModels: TableInfo = TableInfo("ai_models", _columnsAiModels, _foreignKeysAiModels, _indicesAiModels)
        val _existingAiModels: TableInfo = read(connection, "ai_models")
        if (!_infoAiModels.equals(_existingAiModels)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ai_models(com.rendanix.ai.model.AIModel).
              | Expected:
              |""".trimMargin() + _infoAiModels + """
              |
              | Found:
              |""".trimMargin() + _existingAiModels)
        }
        val _columnsSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("themeMode", TableInfo.Column("themeMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("activeProvider", TableInfo.Column("activeProvider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("localInferenceEnabled", TableInfo.Column("localInferenceEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("maxThreads", TableInfo.Column("maxThreads", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("telemetryEnabled", TableInfo.Column("telemetryEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("selectedModelId", TableInfo.Column("selectedModelId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("temperature", TableInfo.Column("temperature", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("maxTokens", TableInfo.Column("maxTokens", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("ollamaEndpoint", TableInfo.Column("ollamaEndpoint", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSettings: TableInfo = TableInfo("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings)
        val _existingSettings: TableInfo = read(connection, "settings")
        if (!_infoSettings.equals(_existingSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |settings(com.rendanix.ai.model.AppSettings).
              | Expected:
              |""".trimMargin() + _infoSettings + """
              |
              | Found:
              |""".trimMargin() + _existingSettings)
        }
        val _columnsBuildHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBuildHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBuildHistory.put("prompt", TableInfo.Column("prompt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBuildHistory.put("swarmName", TableInfo.Column("swarmName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBuildHistory.put("agentCount", TableInfo.Column("agentCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBuildHistory.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBuildHistory.put("resultSummary", TableInfo.Column("resultSummary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBuildHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBuildHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBuildHistory: TableInfo = TableInfo("build_history", _columnsBuildHistory, _foreignKeysBuildHistory, _indicesBuildHistory)
        val _existingBuildHistory: TableInfo = read(connection, "build_history")
        if (!_infoBuildHistory.equals(_existingBuildHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |build_history(com.rendanix.ai.model.BuildHistory).
              | Expected:
              |""".trimMargin() + _infoBuildHistory + """
              |
              | Found:
              |""".trimMargin() + _existingBuildHistory)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "agents", "ai_models", "settings", "build_history")
  }

  public override fun clearAllTables() {
    super.performClear(false, "agents", "ai_models", "settings", "build_history")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(SwarmDao::class, SwarmDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun swarmDao(): SwarmDao = _swarmDao.value
}
