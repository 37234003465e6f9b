package banners

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Items of [original] keep the span [previous] gives them; the banners after them span the whole row. */
class BannerSpanSizeLookup(
    private val original: RecyclerView.Adapter<*>,
    private val spans: Int,
    private val previous: GridLayoutManager.SpanSizeLookup
) : GridLayoutManager.SpanSizeLookup() {
    /**
     * Banners come after the original items. For example, with 10 items and 3 spans, position 10
     * takes all 3.
     */
    override fun getSpanSize(position: Int): Int =
        if (position < original.itemCount) previous.getSpanSize(position) else spans
}
