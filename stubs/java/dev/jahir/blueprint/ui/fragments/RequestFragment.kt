// Stand-in for the Blueprint dashboard library (not served by any registry): the icon-request screen.
package dev.jahir.blueprint.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import dev.jahir.blueprint.ui.activities.BlueprintActivity
import dev.jahir.frames.extensions.context.getAppName

/** Sends an icon request by e-mail through [BlueprintActivity.onRequestEmailIntent]. */
class RequestFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        Button(requireContext()).apply {
            text = "Send request"
            setOnClickListener {
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_SUBJECT, "${context.getAppName()} icon request")
                (requireActivity() as BlueprintActivity).onRequestEmailIntent(intent)
            }
        }
}
