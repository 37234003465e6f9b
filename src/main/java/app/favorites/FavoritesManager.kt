/*
 * Keeps favorite icon names as a string set in private shared preferences, toggles or merges names
 * into it, and exports it as JSON. Every toggle and import queues the edit with apply and then
 * calls each change listener on the calling thread.
 */
package app.favorites

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object FavoritesManager {
    /**
     * Called in registration order after each toggle or import.
     */
    val changeListeners = ArrayList<() -> Unit>()

    fun getFavorites(ctx: Context): Set<String> {
        val prefs = ctx.getSharedPreferences("icon_favorites", Context.MODE_PRIVATE)
        // Copied, so callers never hold the set returned by preferences.
        return prefs.getStringSet("favorites", emptySet())!!.toSet()
    }

    fun toggleFavorite(ctx: Context, name: String): Boolean {
        val prefs = ctx.getSharedPreferences("icon_favorites", Context.MODE_PRIVATE)
        val set = prefs.getStringSet("favorites", emptySet())!!.toMutableSet()
        val isFav = if (set.contains(name)) {
            set.remove(name)
            false
        } else {
            set.add(name)
            true
        }
        prefs.edit().putStringSet("favorites", set).apply()
        for (l in changeListeners) { l() }
        return isFav
    }

    fun exportFavorites(ctx: Context): String {
        val set = getFavorites(ctx)
        val arr = JSONArray()
        // Sorted for stable output: a stored {b, a} exports as version 1 with favorites ["a",
        // "b"], indented by two spaces.
        for (item in set.sorted()) {
            arr.put(item)
        }
        val root = JSONObject().apply {
            put("version", 1)
            put("favorites", arr)
        }
        return root.toString(2)
    }

    fun importFavorites(ctx: Context, json: String): Int {
        return try {
            val root = JSONObject(json)
            val arr = root.getJSONArray("favorites")
            val prefs = ctx.getSharedPreferences("icon_favorites", Context.MODE_PRIVATE)
            val set = prefs.getStringSet("favorites", emptySet())!!.toMutableSet()
            val before = set.size
            // Merges into the existing set; blank entries and names already present add nothing.
            for (i in 0 until arr.length()) {
                val item = arr.optString(i)
                if (item.isNotBlank()) set.add(item)
            }
            prefs.edit().putStringSet("favorites", set).apply()
            for (l in changeListeners) { l() }
            // Returns the count of new names: three existing plus [a, a, new], where a already
            // exists, gives 1. Malformed JSON or a missing favorites array gives -1.
            set.size - before
        } catch (e: Exception) {
            android.util.Log.e("FavoritesManager", "Import failed: ${e.message}")
            -1
        }
    }
}
