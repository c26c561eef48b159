package fm.here.base.data

/**
 * A [ResultWithError] is better used for when both a result and error can be included in the type structure.
 */
@JvmInline
value class ResultWithError<T, E> private constructor(private val pair: Pair<T?, E?>) {
    /**
     * Error defaults to null, and the result is kept even when an error is present.
     */
    constructor(result: T?, error: E? = null) : this(result to error)

    val result: T? get() = pair.first
    val error: E? get() = pair.second

    /**
     * These allow destructuring: val (result, error) = value.
     */
    operator fun component1(): T? = result

    operator fun component2(): E? = error

    override fun toString(): String {
        return "ResultWithError(result=$result, error=$error)"
    }
}
