/*
 * On each fragment attach, checks the class name: mode 0 matches IconsCategoriesFragment, any
 * other mode matches HomeFragment. On a match, an AdapterSetupTask of the same mode is posted to
 * the fragment's view.
 */
package app.favorites

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import support.FragmentCallbacks
import com.pririrex.dashboard.MainActivity

class FragmentAttachCallback(private val activity: MainActivity, private val mode: Int) : FragmentCallbacks() {
    override fun onFragmentAttached(fm: FragmentManager, fragment: Fragment) {
        if (mode == 0) {
            // Icon categories screen
            if (fragment.javaClass.name.contains("IconsCategoriesFragment", ignoreCase = true)) {
                // If the view does not exist yet at attach time, nothing is posted.
                fragment.view?.post(AdapterSetupTask(activity, fragment, 0))
            }
        } else {
            // Home screen
            if (fragment.javaClass.name.contains("HomeFragment", ignoreCase = true)) {
                fragment.view?.post(AdapterSetupTask(activity, fragment, 1))
            }
        }
    }
}
