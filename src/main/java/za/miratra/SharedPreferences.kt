/*
 * Stores a String and Long pair as two entries, key.first and key.second; the reader returns an
 * empty string and 0 for missing entries, and the Editor variant leaves committing to the caller.
 */
package za.miratra

import android.content.SharedPreferences

fun SharedPreferences.putPair(key: String, pair: Pair<String, Long>) {
    val editor = this.edit()
    editor.putString("$key.first", pair.first)
    editor.putLong("$key.second", pair.second)
    editor.apply()
}

fun SharedPreferences.getPair(key: String): Pair<String, Long> {
    val first = this.getString("$key.first", "") ?: ""
    val second = this.getLong("$key.second", 0L)
    return Pair(first, second)
}

fun SharedPreferences.Editor.putPair(key: String, value: Pair<String, Long>): SharedPreferences.Editor {
    this.putString("$key.first", value.first)
    this.putLong("$key.second", value.second)
    return this
}
