package fm.here.base.data

/**
 * Like [Result], but [ResultOrError] is for when you are willing to model the possibilities of failure states in your
 * type system.
 */
@JvmInline
value class ResultOrError<T : Any, E : Any> private constructor(private val pair: Pair<T?, E?>) {
    val result: T? get() = pair.first
    val error: E? get() = pair.second

    /**
     * Only the factories build values, so exactly one of result and error is non-null. Success
     * means error is null.
     */
    val isSuccess: Boolean get() = error == null
    val isFailure: Boolean get() = error != null

    override fun toString(): String {
        return "ResultOrError(${result ?: error})"
    }

    companion object {
        fun <T : Any, E : Any> success(result: T) = ResultOrError<T, E>(result to null)
        fun <T : Any, E : Any> failure(error: E) = ResultOrError<T, E>(null to error)
    }
}
