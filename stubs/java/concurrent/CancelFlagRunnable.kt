// Stand-in for the executor and runnables of androidx's future helper (internal to the served libraries).
package concurrent

import java.util.concurrent.atomic.AtomicBoolean

/** Raises [flag] when run; [kind] 1 is the only kind. */
class CancelFlagRunnable(private val flag: AtomicBoolean, private val kind: Int) : Runnable {
    override fun run() = flag.set(true)
}
