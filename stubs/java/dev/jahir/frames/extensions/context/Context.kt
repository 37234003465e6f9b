// Stand-in for the Frames dashboard library's context extensions (the library is not served by any registry).
package dev.jahir.frames.extensions.context

import android.content.Context

/** The app's label as the launcher shows it. */
fun Context.getAppName(): String = applicationInfo.loadLabel(packageManager).toString()
