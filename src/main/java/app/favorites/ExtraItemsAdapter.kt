package app.favorites

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import banners.BannerItem

/** Rows added to a dashboard list: either one "Favorites" row or the "more apps" banners. */
class ExtraItemsAdapter private constructor(
    private val favoritesLabel: String?,
    private val banners: List<BannerItem>,
    private val onRowClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** One "Favorites" row; a tap calls [onClick]. */
    constructor(context: Context, onClick: () -> Unit) :
        this(context.getString(R.string.favorites), emptyList(), { onClick() })

    /** One row per banner; a tap hands the banner's link to [onClick]. */
    constructor(items: List<BannerItem>, onClick: (String) -> Unit) :
        this(null, items, { position -> onClick(items[position].link) })

    /**
     * The favourites form always has exactly one row; the banner form has one per banner, and none
     * for an empty list.
     */
    override fun getItemCount() = if (favoritesLabel != null) 1 else banners.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 16dp in pixels, e.g. 32 at density 2.0.
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        // The row kind follows the constructor used, not viewType, as both forms have one view
        // type. adjustViewBounds keeps the banner's aspect ratio at wrap_content height.
        val row = if (favoritesLabel != null) TextView(parent.context) else ImageView(parent.context).apply { adjustViewBounds = true }
        row.setPadding(padding, padding, padding, padding)
        row.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = holder.itemView) {
            is TextView -> {
                row.text = favoritesLabel
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_star_filled, 0, 0, 0)
            }
            is ImageView -> row.setImageResource(banners[position].drawable)
        }
        // The position is read at tap time, so it matches the row's current place rather than
        // where it was bound.
        holder.itemView.setOnClickListener { onRowClick(holder.bindingAdapterPosition) }
    }
}
