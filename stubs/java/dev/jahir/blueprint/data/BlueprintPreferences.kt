// Stand-in for the Blueprint dashboard library's preferences (the library is not served by any registry).
package dev.jahir.blueprint.data

import android.content.Context

/** Review-prompt state kept in the dashboard's SharedPreferences. */
class BlueprintPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("blueprint_preferences", Context.MODE_PRIVATE)

    var reviewOptOut: Boolean
        get() = prefs.getBoolean("review_opt_out", false)
        set(value) = prefs.edit().putBoolean("review_opt_out", value).apply()

    /** True until a prompt has been shown. */
    var shouldRequestReview: Boolean
        get() = prefs.getBoolean("should_request_review", true)
        set(value) = prefs.edit().putBoolean("should_request_review", value).apply()

    var lastReviewRequestTime: Long
        get() = prefs.getLong("last_review_request_time", 0L)
        set(value) = prefs.edit().putLong("last_review_request_time", value).apply()
}
