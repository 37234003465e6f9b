// Stand-in for the executor and runnables of androidx's future helper (internal to the served libraries).
package concurrent

import futures.FutureCompleter
import java.util.concurrent.atomic.AtomicBoolean

/** Completes [completer] with [computation]'s value or failure, unless [cancelled] was raised; [kind] 1 is the only kind. */
class CompleterRunnable(
    private val cancelled: AtomicBoolean,
    private val completer: FutureCompleter,
    private val computation: () -> Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        if (cancelled.get()) return
        try {
            completer.set(computation())
        } catch (e: Exception) {
            completer.setException(e)
        }
    }
}
