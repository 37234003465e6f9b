// Stand-in for the Frames dashboard library's application base (the library is not served by any registry).
package dev.jahir.frames.ui

import android.app.Application

/** Base application of a Frames dashboard; [oneSignalAppId] names its push-notification app, unused here. */
open class FramesApplication(val oneSignalAppId: String) : Application()
