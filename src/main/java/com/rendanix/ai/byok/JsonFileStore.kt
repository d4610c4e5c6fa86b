/*
 * Persists named JSON objects as files in one directory, with read, write and delete locked on the
 * store instance; a write lands in a sibling .tmp file first and is then renamed over the target.
 */
package com.rendanix.ai.byok

import java.io.File
import org.json.JSONObject

/** Json file store: write-to-temp + rename. */
class JsonFileStore(private val dir: File) {
    @Synchronized
    fun read(name: String): JSONObject? {
        val f = File(dir, name)
        if (!f.exists()) return null
        // Unparsable content returns null, the same as a missing file.
        return runCatching { JSONObject(f.readText()) }.getOrNull()
    }

    @Synchronized
    fun write(name: String, value: JSONObject) {
        dir.mkdirs()
        val tmp = File(dir, "$name.tmp")
        tmp.writeText(value.toString())
        val target = File(dir, name)
        // When the first rename fails, the target is deleted and the rename retried once.
        if (!tmp.renameTo(target)) {
            target.delete()
            tmp.renameTo(target)
        }
    }

    @Synchronized
    fun delete(name: String) {
        File(dir, name).delete()
    }

    fun list(): List<String> = dir.list()?.filter { it.endsWith(".json") }.orEmpty()
}
