// Stand-in for a small callback type of the dashboard libraries (not served by any registry).
package concurrent

import java.util.concurrent.atomic.AtomicBoolean

/** Raises [flag] when run; [kind] 1 is the only kind. */
class CancelFlagRunnable(private val flag: AtomicBoolean, private val kind: Int) : Runnable {
    override fun run() = flag.set(true)
}
