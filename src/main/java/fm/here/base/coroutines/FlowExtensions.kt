package fm.here.base.coroutines

import fm.here.base.data.ResultWithError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * T must be reified because combine builds an Array<T>; nothing is emitted until every flow has
 * emitted once.
 */
inline fun <reified T, R> combineStates(
    flows: Iterable<Flow<T>>,
    crossinline transform: (Array<T>) -> R
): Flow<R> = combine(flows) { transform(it) }

inline fun <reified T, R> combineStates(
    vararg flows: Flow<T>,
    crossinline transform: (Array<T>) -> R
): Flow<R> = combine(*flows) { transform(it) }

/**
 * Combines the latest results of all flows; the non-null results and the non-null errors
 * are each handed to their mapper only when at least one of them is present.
 */
fun <T> combineStates(
    flows: Iterable<Flow<ResultWithError>>,
    onSuccess: (List<Any?>) -> T?,
    onFailure: (List<Exception>) -> T?
): Flow<ResultWithError> = combineStates(flows) {
    // For example, results [a, null] and errors [null, e] call onSuccess([a]) and onFailure([e]);
    // an empty side passes null.
    ResultWithError(
        it.mapNotNull { result -> result.result }.takeIf { list -> list.isNotEmpty() }?.let(onSuccess),
        it.mapNotNull { result -> result.error }.takeIf { list -> list.isNotEmpty() }?.let(onFailure),
    )
}
