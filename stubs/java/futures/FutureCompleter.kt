// Stand-in for androidx's future adapter types (CallbackToFutureAdapter's completer and resolver); the members called here are not public in the served library.
package futures

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

/** Completes the future that [getFuture] hands out; cancelling that future runs the cancellation listeners. */
class FutureCompleter {
    val result = CompletableFuture<Any?>()
    val cancellationFuture: Cancellation? = Cancellation()

    fun set(value: Any?) = result.complete(value)

    fun setException(error: Throwable) = result.completeExceptionally(error)

    inner class Cancellation {
        fun addListener(listener: Runnable, executor: Executor) {
            result.whenComplete { _, _ -> if (result.isCancelled) executor.execute(listener) }
        }
    }

    companion object {
        /**
         * A throwing attach escapes here; androidx fails the future instead.
         */
        @JvmStatic
        fun getFuture(resolver: FutureResolver): CompletableFuture<Any?> =
            FutureCompleter().also { resolver.attach(it) }.result
    }
}
