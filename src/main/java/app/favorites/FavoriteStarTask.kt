/*
 * Runnable with two unrelated jobs, picked by the constructor that built it. The first adds a star
 * toggle for the shown icon to a dialog fragment's container. The second performs one upload step
 * for a transport context. Fields are typed Any and cast back in run, so each mode reads only what
 * its own constructor stored. The star's icon name comes from a reflected icon field first, then
 * from the container's label text.
 */
package app.favorites

import android.content.Context
import android.content.res.ColorStateList
import android.net.ConnectivityManager
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.R
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationException
import java.util.Locale
import views.ViewLookup

class FavoriteStarTask : Runnable {
    /**
     * 0 selects star injection and 1 selects upload; only the constructors set it.
     */
    private val mode: Int
    private val owner: Any
    private val context: Any
    private val payload: Any
    /**
     * Star mode uses it only in log output; upload mode passes it on and adds one when
     * rescheduling.
     */
    private val attempt: Int

    // Adds a favorite star button to the fragment's container
    constructor(fragment: DialogFragment, container: FrameLayout, activity: AppCompatActivity, attempt: Int) {
        this.mode = 0
        this.owner = fragment
        this.context = container
        this.payload = activity
        this.attempt = attempt
    }

    // Upload attempt for a transport context
    constructor(uploader: Uploader, transportContext: TransportContext, attempt: Int, runnable: Runnable) {
        this.mode = 1
        this.owner = uploader
        this.context = transportContext
        this.attempt = attempt
        this.payload = runnable
    }

    override fun run() {
        if (mode == 0) {
            val fragment = owner as DialogFragment
            val container = context as FrameLayout
            val activity = payload as AppCompatActivity
            
            // The fragment may no longer be attached when this runs; then nothing is added.
            if (!fragment.isAdded || fragment.isDetached) return
            // The tag makes repeated runs on the same container add only one star.
            if (container.findViewWithTag<View>("fav_star") != null) return

            // Look for an "icon" field anywhere in the fragment's class hierarchy
            val resolvedName = try {
                // Walks from the fragment's class up through each superclass and takes the first
                // declared field named icon, private ones included.
                val iconField = generateSequence<Class<*>>(fragment.javaClass) { it.superclass }
                    .flatMap { it.declaredFields.asSequence() }
                    .firstOrNull { it.name == "icon" }
                if (iconField != null) {
                    iconField.isAccessible = true
                    val iconObj = iconField.get(fragment)
                    if (iconObj != null) {
                        try {
                            // A nonzero resource id is preferred and turned into its entry name.
                            // If that gives null or throws, the getName() string is used instead,
                            // lowercased with spaces turned to underscores, e.g. 'Camera App'
                            // becomes 'camera_app'.
                            val icon = iconObj.javaClass.getMethod("getResId").invoke(iconObj)
                            if (icon is Int && icon != 0) {
                                activity.resources.getResourceEntryName(icon)
                            } else null
                        } catch (e: Exception) { null }
                            ?: (iconObj.javaClass.getMethod("getName").invoke(iconObj) as? String)?.let {
                                it.lowercase(Locale.ROOT).replace(" ", "_")
                            }
                    } else null
                } else null
            } catch (e: Exception) {
                // Any reflection failure, such as a missing getName method, ends in null so the
                // label text is tried next.
                Log.w("FavoritesSetup", "Reflection failed: ${e.message}")
                null
            }

            val iconName = resolvedName
                ?: ViewLookup.findLabelText(container).let { name ->
                    if (name == null || name.isBlank()) {
                        null
                    } else {
                        // E.g. ' Photo-Editor ' becomes 'photo_editor'.
                        val clean = name.trim().lowercase()
                            .replace(' ', '_')
                            .replace('-', '_')
                        // A name is dropped only when neither package has a drawable by that name
                        // and it is at most one character long. So 'x' with no drawable gives
                        // null, while 'xy' is kept even without a drawable.
                        if (activity.resources.getIdentifier(clean, "drawable", activity.packageName) == 0 &&
                            activity.resources.getIdentifier(clean, "drawable", "dev.jahir.blueprint") == 0 &&
                            clean.length <= 1) null else clean
                    }
                }

            if (iconName == null) {
                Log.w("FavoritesSetup", "Could not resolve icon name for ${fragment.javaClass.simpleName} (attempt $attempt)")
                return
            }

            Log.d("FavoritesSetup", "Injecting star for: $iconName")
            val prefs = activity.getSharedPreferences("icon_favorites", Context.MODE_PRIVATE)
            val favorites = prefs.getStringSet("favorites", emptySet())!!
            // A var, because the click listener updates it to keep the image in step with the
            // stored state.
            var isFavorite = favorites.contains(iconName)

            // 48dp and 8dp in pixels; at density 2.0 that is 96px and 16px.
            val sizePx = (48 * activity.resources.displayMetrics.density).toInt()
            val marginPx = (8 * activity.resources.displayMetrics.density).toInt()

            val starBtn = ImageButton(activity).apply {
                tag = "fav_star"
                setImageResource(
                    if (isFavorite) R.drawable.ic_star_filled
                    else R.drawable.ic_star_outline
                )
                val typedValue = TypedValue()
                // Tints with the theme's primary text color: the color state list when the
                // attribute points at a resource, the raw color value otherwise.
                this.context.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
                imageTintList = if (typedValue.resourceId != 0) ContextCompat.getColorStateList(this.context, typedValue.resourceId)
                    else ColorStateList.valueOf(typedValue.data)
                background = null
                layoutParams = FrameLayout.LayoutParams(sizePx, sizePx).apply {
                    gravity = Gravity.TOP or Gravity.END
                    topMargin = marginPx
                    marginEnd = marginPx
                }
                contentDescription = "Favorite"
                setOnClickListener {
                    // toggleFavorite returns the new state, which picks the drawable.
                    isFavorite = FavoritesManager.toggleFavorite(activity, iconName)
                    setImageResource(
                        if (isFavorite) R.drawable.ic_star_filled
                        else R.drawable.ic_star_outline
                    )
                }
            }
            container.addView(starBtn)
        } else {
            val uploader = owner as Uploader
            val transportContext = context as TransportContext
            val runnable = payload as Runnable

            val guard = uploader.guard
            try {
                val eventStore = uploader.eventStore
                // Cleanup runs inside the guard's critical section before any upload decision is
                // made.
                guard.runCriticalSection { eventStore.cleanUp() }

                val connectivityManager = uploader.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                // When connected, this attempt is logged and state updated; when offline, a retry
                // with attempt plus one is scheduled inside the guard.
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                    uploader.logAndUpdateState(transportContext, attempt)
                } else {
                    guard.runCriticalSection<Any?> {
                        uploader.workScheduler.schedule(transportContext, attempt + 1)
                        null
                    }
                }
            } catch (e: SynchronizationException) {
                // If the guard cannot synchronize, the retry is scheduled outside it.
                uploader.workScheduler.schedule(transportContext, attempt + 1)
            } finally {
                // Runs on every path, even before an uncaught exception propagates.
                runnable.run()
            }
        }
    }
}
