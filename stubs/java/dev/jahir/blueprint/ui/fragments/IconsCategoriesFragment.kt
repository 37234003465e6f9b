// Stand-in for the Blueprint dashboard library (not served by any registry): the icons screen.
package dev.jahir.blueprint.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.jahir.blueprint.data.models.Icon
import dev.jahir.blueprint.ui.fragments.dialogs.IconDialog
import org.xmlpull.v1.XmlPullParser

/** The pack's icons, one row each; a tap opens the icon's preview. */
class IconsCategoriesFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val icons = packIcons(ctx)
        return RecyclerView(ctx).apply {
            layoutManager = LinearLayoutManager(ctx)
            adapter = RowsAdapter(icons.map { Row(it.name, it.resId) }) { position ->
                IconDialog.create(icons[position]).show(parentFragmentManager, "icon_dialog")
            }
        }
    }
}

/** The icons the app lists in res/xml/drawable.xml (items with a drawable attribute). */
internal fun packIcons(ctx: Context): List<Icon> {
    val xml = ctx.resources.getIdentifier("drawable", "xml", ctx.packageName)
    if (xml == 0) return emptyList()
    val icons = ArrayList<Icon>()
    val parser = ctx.resources.getXml(xml)
    while (parser.next() != XmlPullParser.END_DOCUMENT) {
        val name = if (parser.eventType == XmlPullParser.START_TAG) parser.getAttributeValue(null, "drawable") else null
        val resId = name?.let { ctx.resources.getIdentifier(it, "drawable", ctx.packageName) } ?: 0
        if (resId != 0) icons.add(Icon(name!!.split('_').joinToString(" ") { it.replaceFirstChar(Char::titlecase) }, resId))
    }
    return icons
}

internal class Row(val text: String, val drawable: Int = 0)

/** Text rows with an optional drawable on top; a tap reports the row's position. */
internal class RowsAdapter(private val rows: List<Row>, private val onClick: (Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(24, 24, 24, 24) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).apply {
            text = rows[position].text
            setCompoundDrawablesWithIntrinsicBounds(0, rows[position].drawable, 0, 0)
            setOnClickListener { onClick(holder.bindingAdapterPosition) }
        }
    }

    override fun getItemCount() = rows.size
}
