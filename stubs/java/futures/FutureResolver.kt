// Stand-in for a small callback type of the dashboard libraries (not served by any registry).
package futures

/** Starts work that completes [FutureCompleter]; see [FutureCompleter.getFuture]. */
fun interface FutureResolver {
    fun attach(completer: FutureCompleter): Any
}
