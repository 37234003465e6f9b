// Stand-in for a small callback type of the dashboard libraries (not served by any registry).
package functions

/** A piece of work that produces a value, possibly failing. */
fun interface Computation {
    fun compute(): Any?
}
