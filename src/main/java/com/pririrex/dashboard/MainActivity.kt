package com.pririrex.dashboard

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.R
import app.favorites.FavoritesManager
import app.favorites.FragmentAttachCallback
import app.request.ReviewPromptActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** The launcher screen: the dashboard, with the favourites entry on the icons screen and banners on home. */
class MainActivity : ReviewPromptActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With false, only fragments of this activity's own manager are reported, not nested child
        // fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentAttachCallback(this, 0), false)
        supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentAttachCallback(this, 1), false)
    }

    /** Lists the favourite icons, each with its drawable. */
    fun showFavorites() {
        // Sorted by name for display.
        val names = FavoritesManager.getFavorites(this).sorted()
        // 16dp in pixels, e.g. 48 at density 3.0.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val list = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        for (name in names) {
            list.addView(TextView(this).apply {
                text = name
                compoundDrawablePadding = padding
                // getIdentifier gives 0 for a name with no drawable, and 0 shows no icon.
                setCompoundDrawablesRelativeWithIntrinsicBounds(resources.getIdentifier(name, "drawable", packageName), 0, 0, 0)
            })
        }
        val builder = MaterialAlertDialogBuilder(this).setTitle(R.string.favorites)
        // An empty list shows a message instead. The scroll view lets a long list scroll inside
        // the dialog.
        if (names.isEmpty()) builder.setMessage(R.string.no_favorites) else builder.setView(ScrollView(this).apply { addView(list) })
        builder.setPositiveButton(android.R.string.ok, null).show()
    }
}
