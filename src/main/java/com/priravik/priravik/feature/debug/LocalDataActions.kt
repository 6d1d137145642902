package com.priravik.priravik.feature.debug

import android.content.Context

import java.io.File

/**
 * What the local data dialog does with the app's local data, its SharedPreferences (the stored
 * notifications of LocalDataSource among them): each value is named "file/key" and shown as text.
 */
class LocalDataActions {

    fun values(context: Context): List<Pair<String, String>> {
        val files = File(context.applicationInfo.dataDir, "shared_prefs").list().orEmpty()
        return files.map { it.removeSuffix(".xml") }.sorted().flatMap { file ->
            context.getSharedPreferences(file, Context.MODE_PRIVATE).all.toSortedMap().map { (key, value) ->
                "$file/$key" to if (value is Set<*>) value.joinToString("\n") else value.toString()
            }
        }
    }

    /** Writes each text back in its value's type; an empty text clears the value. */
    fun save(context: Context, values: Map<String, String>) {
        values.entries.groupBy({ it.key.substringBefore('/') }) { it.key.substringAfter('/') to it.value }
            .forEach { (file, entries) ->
                val prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE)
                val editor = prefs.edit()
                for ((key, text) in entries) {
                    if (text.isEmpty()) {
                        editor.remove(key)
                        continue
                    }
                    when (prefs.all[key]) {
                        is Boolean -> editor.putBoolean(key, text.toBoolean())
                        is Int -> text.toIntOrNull()?.let { editor.putInt(key, it) }
                        is Long -> text.toLongOrNull()?.let { editor.putLong(key, it) }
                        is Float -> text.toFloatOrNull()?.let { editor.putFloat(key, it) }
                        is Set<*> -> editor.putStringSet(key, text.lines().toSet())
                        else -> editor.putString(key, text)
                    }
                }
                editor.commit()
            }
    }
}
