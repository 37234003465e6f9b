// Stand-in for a small callback type of the dashboard libraries (not served by any registry).
package concurrent

import functions.Computation
import futures.FutureCompleter
import java.util.concurrent.atomic.AtomicBoolean

/** Completes [completer] with [computation]'s value or failure, unless [cancelled] was raised; [kind] 1 is the only kind. */
class CompleterRunnable(
    private val cancelled: AtomicBoolean,
    private val completer: FutureCompleter,
    private val computation: Computation,
    private val kind: Int
) : Runnable {
    override fun run() {
        if (cancelled.get()) return
        try {
            completer.set(computation.compute())
        } catch (e: Exception) {
            completer.setException(e)
        }
    }
}
