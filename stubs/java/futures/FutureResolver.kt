// Stand-in for androidx's future adapter types (CallbackToFutureAdapter's completer and resolver); the members called here are not public in the served library.
package futures

/** Starts work that completes [FutureCompleter]; see [FutureCompleter.getFuture]. */
fun interface FutureResolver {
    fun attach(completer: FutureCompleter): Any
}
