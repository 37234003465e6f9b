package app.request

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.DialogFragment
import compat.CompatHelper
import dev.jahir.blueprint.ui.fragments.RequestFragment
import support.FragmentCallbacks

/**
 * Kind 0 toggles the request hint of [ReviewPromptActivity]; any other kind hands
 * fragments of type [DialogFragment] whose class name is not "Favorites" to [CompatHelper].
 */
class RequestTabCallback(val activity: AppCompatActivity, val kind: Int) : FragmentCallbacks() {

    /**
     * Called on every fragment change; kind fixes the behaviour for the instance's lifetime, so
     * one instance never does both jobs.
     */
    override fun onFragmentChanged(fm: FragmentManager, f: Fragment) {
        when (kind) {
            0 -> {
                // The cast fails unless kind 0 is only used with a ReviewPromptActivity;
                // hintLayout stays null when the toolbar or app bar was missing, so nothing is
                // shown.
                val hint = (activity as ReviewPromptActivity).hintLayout
                hint?.visibility = if (f is RequestFragment) View.VISIBLE else View.GONE
            }
            else -> {
                // The name check is case-insensitive and matches the whole class name, not a
                // suffix.
                if (!f.javaClass.name.equals("Favorites", ignoreCase = true) &&
                    f is DialogFragment) {
                    CompatHelper.attach(activity, f, 0)
                }
            }
        }
    }
}
