/*
 * Keeps the top scores in a StateFlow, loaded once from a JSON string in SharedPreferences.
 * isHighScore tests a score against that list. addScore inserts the new entry, sorts, trims to the
 * limit, writes the JSON back and publishes the new list.
 */
package com.rm.blokhead.data

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject

data class HighScoreEntry(val name: String, val score: Int)

/** The best [MAX_ENTRIES] scores, best first, kept in SharedPreferences as a JSON list. */
class HighScoreRepository(context: Context) {
    private val prefs = context.getSharedPreferences("high_scores", Context.MODE_PRIVATE)
    /**
     * With nothing stored, the default "[]" gives an empty list; each stored element needs a
     * "name" string and a "score" int.
     */
    private val state = MutableStateFlow(
        JSONArray(prefs.getString(KEY, "[]")).let { array ->
            List(array.length()) { i -> array.getJSONObject(i).run { HighScoreEntry(getString("name"), getInt("score")) } }
        },
    )
    val entries: Flow<List<HighScoreEntry>> = state

    /** True for a score above zero that would enter the list; a tie with the last of a full list does not. */
    suspend fun isHighScore(score: Int): Boolean =
        score > 0 && (state.value.size < MAX_ENTRIES || score > state.value.last().score)

    suspend fun addScore(name: String, score: Int) {
        // The sort is stable, so an equal score goes below the ones already there.
        val list = (state.value + HighScoreEntry(name, score)).sortedByDescending { it.score }.take(MAX_ENTRIES)
        val array = JSONArray(list.map { JSONObject().put("name", it.name).put("score", it.score) })
        prefs.edit().putString(KEY, array.toString()).apply()
        state.value = list
    }

    private companion object {
        const val KEY = "entries"
        const val MAX_ENTRIES = 10
    }
}
