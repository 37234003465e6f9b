/*
 * Wraps a fragment's RecyclerView adapter in a ConcatAdapter to add extra rows. Mode 0 puts one
 * favorites entry before the content, and that entry opens favorites on the activity. Any other
 * mode builds banner items from a string-array resource and appends them after the content;
 * tapping one opens its link in a view intent. A list that already has a ConcatAdapter counts as
 * done, so running the task again changes nothing.
 */
package app.favorites

import android.content.Intent
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import banners.BannerCatalog
import banners.BannerItem
import banners.BannerSpanSizeLookup
import com.pririrex.dashboard.MainActivity
import views.ViewLookup

class AdapterSetupTask(private val activity: MainActivity, private val fragment: Fragment, private val mode: Int) : Runnable {
    override fun run() {
        if (mode == 0) {
            val view = fragment.view ?: return
            val rv = ViewLookup.findRecyclerView(view) ?: return
            if (rv.adapter is ConcatAdapter) return
            val originalAdapter = rv.adapter ?: return
            
            val fav = ExtraItemsAdapter(activity) { activity.showFavorites() }
            rv.adapter = ConcatAdapter(ConcatAdapter.Config.Builder().build(), fav, originalAdapter)
        } else {
            val view = fragment.view ?: return
            val rv = ViewLookup.findRecyclerView(view) ?: return
            if (rv.adapter is ConcatAdapter) return
            
            // The array is looked up by name, so a missing array gives 0 and an empty banner list
            // instead of an exception.
            val resId = activity.resources.getIdentifier("more_apps_banners", "array", activity.packageName)
            val items = if (resId == 0) emptyList<BannerItem>()
                else activity.resources.getStringArray(resId).mapNotNull { id ->
                    BannerCatalog.banners[id]?.let { banner ->
                        if (banner.packageName != activity.packageName) {
                            // Banners pointing at this app's own package are skipped, as are ids
                            // with no catalog entry or no matching drawable.
                            val drawable = activity.resources.getIdentifier(banner.drawableName, "drawable", activity.packageName)
                            if (drawable != 0) BannerItem(drawable, banner.link) else null
                        } else null
                    }
                }

            // With no banners the adapter is left as it was.
            if (items.isEmpty()) return
            val original = rv.adapter ?: return
            val banners = ExtraItemsAdapter(items) { link ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, link.toUri()))
            }
            // Banners go after the original content
            rv.adapter = ConcatAdapter(ConcatAdapter.Config.Builder().build(), original, banners)
            
            // Fix spanning for grid layout
            val lm = rv.layoutManager as? GridLayoutManager
            if (lm != null) {
                val previousLookup = lm.spanSizeLookup
                val spans = lm.spanCount
                // The lookup gets the original adapter, the span count and the old lookup, so
                // banner rows can be sized apart from the original items.
                lm.spanSizeLookup = BannerSpanSizeLookup(original, spans, previousLookup)
            }
        }
    }
}
