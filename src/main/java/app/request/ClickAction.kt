package app.request

import android.app.Activity
import android.content.Intent
import android.util.Patterns
import android.view.View
import android.widget.TextView
import androidx.core.net.toUri

/** Kind 0: the request hint's vote line opens the link it shows. */
class ClickAction(val kind: Int, val activity: Activity, val line: TextView) : View.OnClickListener {
    override fun onClick(v: View) {
        // The first web address found in the line's text; without one, a tap does nothing.
        val matcher = Patterns.WEB_URL.matcher(line.text)
        if (matcher.find()) activity.startActivity(Intent(Intent.ACTION_VIEW, matcher.group().toUri()))
    }
}
