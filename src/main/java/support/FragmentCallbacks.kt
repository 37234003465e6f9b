package support

import android.app.Activity
import android.content.Intent
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Fragment lifecycle callbacks for work that needs the fragment's view: [onFragmentAttached] and
 * [onFragmentChanged] run each time a fragment is resumed, when its view exists.
 */
abstract class FragmentCallbacks : FragmentManager.FragmentLifecycleCallbacks() {
    open fun onFragmentAttached(fm: FragmentManager, fragment: Fragment) {}

    open fun onFragmentChanged(fm: FragmentManager, f: Fragment) {}

    /**
     * Both hooks run on every resume, not only the first, so overrides must cope with repeats.
     */
    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        onFragmentAttached(fm, f)
        onFragmentChanged(fm, f)
    }

    companion object {
        /** Opens the app's store page, where a review can still be left. */
        @JvmStatic
        fun onReviewFlowFailed(activity: Activity) {
            // This opens the store's web page with ACTION_VIEW. startActivity throws
            // ActivityNotFoundException if nothing can open it.
            val page = "https://play.google.com/store/apps/details?id=${activity.packageName}"
            activity.startActivity(Intent(Intent.ACTION_VIEW, page.toUri()))
        }
    }
}
