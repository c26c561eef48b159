@file:JvmName("ResultOrErrorKt")

package fm.here.base.data

/**
 * Returns the result of [onSuccess] for the encapsulated result or the result of [onFailure] function for the
 * encapsulated error.
 */
inline fun <T : Any, R, E : Any> ResultOrError<T, E>.fold(onSuccess: (value: T) -> R, onFailure: (error: E) -> R): R {
    // Copied to a local so the getter result can smart-cast to non-null.
    val error = error
    // The !! holds because success() always stores a non-null result.
    return if (error == null) onSuccess(result!!) else onFailure(error)
}

/**
 * Returns the encapsulated result of the given [transform] function applied to the encapsulated result or the original
 * encapsulated error.
 */
inline fun <T : Any, R : Any, E : Any> ResultOrError<T, E>.map(transform: (value: T) -> R): ResultOrError<R, E> {
    return if (error == null) ResultOrError.success(transform(result!!)) else ResultOrError.failure(error!!)
}

/**
 * Performs the given [block] if this ResultOrError contains the result.
 */
inline fun <T : Any, E : Any> ResultOrError<T, E>.onSuccess(block: (value: T) -> Unit): ResultOrError<T, E> {
    result?.let(block)
    return this
}

/**
 * Performs the given [block] if this ResultOrError contains an error.
 */
inline fun <T : Any, E : Any> ResultOrError<T, E>.onFailure(block: (error: E) -> Unit): ResultOrError<T, E> {
    error?.let(block)
    return this
}

/**
 * onSuccess may itself return a failure, so a successful Result can still end as an error.
 */
inline fun <T, R : Any, reified E : Any> Result<T>.toResultOrError(
    onSuccess: (T) -> ResultOrError<R, E>,
    onFailure: (Throwable) -> E
): ResultOrError<R, E> {
    // A Throwable that already is E, checked through reified E, is stored as is. Any other
    // Throwable goes through onFailure.
    return exceptionOrNull()?.let {
        ResultOrError.failure<R, E>(if (it is E) it else onFailure(it))
    } ?: onSuccess(getOrThrow())
}

inline fun <T : Any, reified E : Any> Result<T>.toResultOrError(onFailure: (Throwable) -> E): ResultOrError<T, E> {
    return exceptionOrNull()?.let {
        ResultOrError.failure<T, E>(if (it is E) it else onFailure(it))
    } ?: ResultOrError.success(getOrThrow())
}
