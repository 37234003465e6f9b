/*
 * Adds a request hint to the app bar and shows a rate-the-app dialog on resume, both on top of
 * BlueprintActivity. onCreate builds the hint hidden, stores it in hintLayout, and registers a
 * kind-0 RequestTabCallback, which then switches the hint on or off as fragments change. onResume
 * reads BlueprintPreferences and shows the dialog only when the user has not opted out, a review
 * is pending, and 14 days have passed since the last prompt. Email intents that find no handling
 * app become a toast instead of a crash.
 */
package app.request

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.R
import colors.ColorMath
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dev.jahir.blueprint.data.BlueprintPreferences
import dev.jahir.blueprint.ui.activities.BlueprintActivity
import dev.jahir.frames.extensions.context.getAppName
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

/**
 * Subclasses cannot override onResume or onRequestEmailIntent, because both are final.
 */
abstract class ReviewPromptActivity() : BlueprintActivity() {

    /** Hint added to the app bar; visible only while [RequestFragment] is current, see [RequestTabCallback]. */
    var hintLayout: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = findViewById<Toolbar>(dev.jahir.blueprint.R.id.toolbar)
        if (toolbar != null) {
            // If the toolbar's parent is not an AppBarLayout, no hint is built and hintLayout
            // stays null. The callback's safe call then does nothing.
            val appBar = toolbar.parent as? AppBarLayout
            if (appBar != null) {
                val dp = resources.displayMetrics.density

                // Resolve theme colors
                val textSecondaryAttrs = obtainStyledAttributes(intArrayOf(android.R.attr.textColorSecondary))
                // Falls back to gray when the theme does not resolve the attribute. The TypedArray
                // must be recycled after reading.
                val textSecondaryColor = textSecondaryAttrs.getColor(0, Color.GRAY)
                textSecondaryAttrs.recycle()

                val accentAttrs = obtainStyledAttributes(intArrayOf(android.R.attr.colorAccent))
                val accentColor = accentAttrs.getColor(0, Color.BLUE)
                accentAttrs.recycle()

                val requestHint = TextView(this).apply {
                    text = getString(R.string.request_tab_hint)
                    textSize = 13f
                    setTextColor(textSecondaryColor)
                }

                val voteHint = TextView(this).apply {
                    text = getString(R.string.request_vote_hint)
                    textSize = 13f
                    setTextColor(accentColor)
                    isClickable = true
                    isFocusable = true
                    setOnClickListener(ClickAction(0, this@ReviewPromptActivity, this))
                }

                val layout = LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    // Padding is in pixels, scaled from dp. At density 2.0 this gives 32 px left
                    // and right and 16 px top and bottom.
                    setPadding((16 * dp).toInt(), (8 * dp).toInt(), (16 * dp).toInt(), (8 * dp).toInt())
                    addView(requestHint)
                    addView(voteHint, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also { it.topMargin = (4 * dp).toInt() })
                    // Starts hidden; only the fragment callback makes it visible.
                    visibility = View.GONE
                }
                hintLayout = layout

                appBar.addView(layout)
            }
        }

        // Passing false limits the callback to fragments of this manager, not nested child
        // fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(RequestTabCallback(this, 0), false)
    }

    final override fun onRequestEmailIntent(intent: Intent) {
        try {
            // Only ActivityNotFoundException is caught; any other exception from the superclass
            // still propagates.
            super.onRequestEmailIntent(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.no_email_app, Toast.LENGTH_LONG).show()
        }
    }

    final override fun onResume() {
        super.onResume()
        val prefs = BlueprintPreferences(this)
        // The checks run in a fixed order: permanent opt-out, then the pending-review flag, then
        // the cooldown.
        if (prefs.reviewOptOut) return
        if (!prefs.shouldRequestReview) return

        val now = System.currentTimeMillis()
        val cooldown = 14 * DateUtils.DAY_IN_MILLIS // 14 days
        val lastRequested = prefs.lastReviewRequestTime
        // For example, a prompt 3 days ago gives 3 days, which is less than 14, so nothing is
        // shown.
        if (now - lastRequested < cooldown) return

        // Both preferences are written before the dialog is built. An exception below still
        // consumes this prompt, and no dialog appears again until shouldRequestReview becomes
        // true.
        prefs.shouldRequestReview = false
        prefs.lastReviewRequestTime = now

        try {
            val dp = resources.displayMetrics.density

            // Resolve theme colors
            val accentAttrs = obtainStyledAttributes(intArrayOf(android.R.attr.colorAccent))
            val accentColor = accentAttrs.getColor(0, Color.BLUE)
            accentAttrs.recycle()
            // Picks a readable label color for the accent fill: luminance above 0.5 gives black
            // text, otherwise white.
            val textColorOnAccent = if (ColorMath.luminance(accentColor) > 0.5) Color.BLACK else Color.WHITE

            val reviewButton = MaterialButton(this, null).apply {
                text = getString(R.string.review_prompt_review)
                backgroundTintList = ColorStateList.valueOf(accentColor)
                setTextColor(textColorOnAccent)
            }

            val laterButton = MaterialButton(this, null, android.R.attr.borderlessButtonStyle).apply {
                text = getString(R.string.review_prompt_later)
            }

            val neverButton = TextView(this).apply {
                text = getString(R.string.review_prompt_never)
                textSize = 12f
                val secondaryAttrs = obtainStyledAttributes(intArrayOf(android.R.attr.textColorSecondary))
                setTextColor(secondaryAttrs.getColor(0, Color.GRAY))
                secondaryAttrs.recycle()
                gravity = Gravity.CENTER
                setPadding(0, (10 * dp).toInt(), 0, (6 * dp).toInt())
                isClickable = true
                isFocusable = true
            }

            // Avatar next to the message
            val avatarSize = (44 * dp).toInt()
            val avatarView = ImageView(this).apply {
                // A failed or null decode leaves the avatar empty instead of aborting the dialog.
                try {
                    val bmp = android.graphics.BitmapFactory.decodeResource(resources, R.drawable.nw_nate_portrait)
                    if (bmp != null) {
                        val drawable = RoundedBitmapDrawableFactory.create(resources, bmp).also { it.setCircular(true) }
                        setImageDrawable(drawable)
                    }
                } catch (ignored: Exception) {}
                contentDescription = null
            }

            val messageView = TextView(this).apply {
                text = getString(R.string.review_prompt_message)
                textSize = 14f
                val secondaryAttrs = obtainStyledAttributes(intArrayOf(android.R.attr.textColorSecondary))
                setTextColor(secondaryAttrs.getColor(0, Color.GRAY))
                secondaryAttrs.recycle()
            }

            val messageRow = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                addView(avatarView, LinearLayout.LayoutParams(avatarSize, avatarSize).also {
                    it.marginEnd = (12 * dp).toInt()
                })
                // Zero width with weight 1 lets the message take all width left after the avatar
                // and its margin.
                addView(messageView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            }

            val dialogLayout = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding((20 * dp).toInt(), (8 * dp).toInt(), (20 * dp).toInt(), (8 * dp).toInt())
                addView(messageRow, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also { it.bottomMargin = (16 * dp).toInt() })
                addView(reviewButton, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ))
                addView(laterButton, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also { it.topMargin = (4 * dp).toInt() })
                addView(neverButton, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ))
            }

            // show() both displays the dialog and returns it. The button listeners below need that
            // instance to dismiss it, which is why they are attached afterwards.
            val dialog = MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.review_prompt_title, this.getAppName()))
                .setView(dialogLayout)
                .show()

            reviewButton.setOnClickListener(DialogClickAction(prefs, dialog, this, 0))

            // Only dismisses. The pending flag is already cleared and the cooldown reset, so no
            // further prompt comes until the flag is set again.
            laterButton.setOnClickListener {
                dialog.dismiss()
            }

            neverButton.setOnClickListener {
                // Opt-out is the first check in onResume, so it blocks every later prompt whatever
                // the other preferences hold.
                prefs.reviewOptOut = true
                dialog.dismiss()
            }
        } catch (e: Exception) {
            // Any failure while building or showing the dialog is only logged. The preference
            // updates made above stay in place.
            Log.e("ReviewPrompter", "Could not show review dialog: ${e.message}")
        }
    }
}
