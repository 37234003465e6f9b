// Stand-in for the Frames dashboard library's wallpaper viewer (the library is not served by any registry).
package dev.jahir.frames.ui.activities

import android.content.Intent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.AppBarLayout
import dev.jahir.frames.data.models.Wallpaper
import insets.WindowInsetsState

/** Shows one wallpaper full screen under a transparent app bar, with a bottom navigation of actions. */
class ViewerActivity : AppCompatActivity() {
    companion object {
        /** Keeps the app bar below the status bar and the content above the navigation bar. */
        @JvmStatic
        fun applyWindowInsets(appBar: AppBarLayout, activity: ViewerActivity, view: View?, insets: WindowInsetsState?) {
            val state = insets ?: return
            appBar.setPadding(appBar.paddingLeft, state.top, appBar.paddingRight, appBar.paddingBottom)
            view?.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, state.bottom)
        }

        /** Any navigation item of the viewer shares the wallpaper's link. */
        @JvmStatic
        fun handleNavigationItemSelected(activity: ViewerActivity, wallpaper: Wallpaper, item: MenuItem): Boolean {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, wallpaper.name)
                .putExtra(Intent.EXTRA_TEXT, wallpaper.url)
            activity.startActivity(Intent.createChooser(send, item.title))
            return true
        }
    }
}
