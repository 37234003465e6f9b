package compat

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.favorites.FavoriteStarTask
import views.ViewLookup

object CompatHelper {
    /** How many times [attach] waits for the preview to be laid out before giving up. */
    private const val MAX_ATTEMPTS = 10
    private const val RETRY_DELAY_MS = 50L

    /** Posts [FavoriteStarTask] to the preview dialog's FrameLayout once that is laid out. */
    fun attach(activity: AppCompatActivity, dialog: DialogFragment, attempt: Int) {
        val container = dialog.view?.let { ViewLookup.find(it, FrameLayout::class.java) }
        // The task is posted only once the FrameLayout has been laid out.
        if (container != null && container.isLaidOut) {
            container.post(FavoriteStarTask(dialog, container, activity, attempt))
        } else if (attempt < MAX_ATTEMPTS) {
            // Each retry waits 50 ms. When attempt reaches MAX_ATTEMPTS it stops, and nothing is
            // posted.
            activity.window.decorView.postDelayed({ attach(activity, dialog, attempt + 1) }, RETRY_DELAY_MS)
        }
    }
}
