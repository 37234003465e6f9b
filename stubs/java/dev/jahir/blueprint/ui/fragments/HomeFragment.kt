// Stand-in for the Blueprint dashboard library (not served by any registry): the home screen.
package dev.jahir.blueprint.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.jahir.frames.extensions.context.getAppName

/** A two-column grid of the pack's overview cards. */
class HomeFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val cards = listOf(Row(ctx.getAppName()), Row("${packIcons(ctx).size} icons"))
        return RecyclerView(ctx).apply {
            layoutManager = GridLayoutManager(ctx, 2)
            adapter = RowsAdapter(cards) {}
        }
    }
}
