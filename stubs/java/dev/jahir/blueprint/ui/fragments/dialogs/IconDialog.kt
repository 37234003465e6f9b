// Stand-in for the Blueprint dashboard library (not served by any registry): the icon preview dialog.
package dev.jahir.blueprint.ui.fragments.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import dev.jahir.blueprint.data.models.Icon

/** The icon, large, with its name below it. */
class IconDialog : DialogFragment() {
    private var icon: Icon? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        icon = Icon(args.getString("name").orEmpty(), args.getInt("resId"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val size = (160 * resources.displayMetrics.density).toInt()
        return FrameLayout(ctx).apply {
            addView(ImageView(ctx).apply { setImageResource(icon!!.resId) },
                LayoutParams(size, size, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
            addView(TextView(ctx).apply { text = icon!!.name }, LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply { topMargin = size })
        }
    }

    companion object {
        fun create(icon: Icon) = IconDialog().apply { arguments = bundleOf("name" to icon.name, "resId" to icon.resId) }
    }
}
