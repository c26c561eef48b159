/*
 * Kotlin flow operators and StateFlow builders. The plain Flow helpers cover windowing,
 * throttling, de-duplication, ticking, repeating, gating and turning `ResultOrError`/`Result`
 * streams into `ResultWithError` streams that keep the last success. Every per-collection state
 * (queues, sets, counters) is created inside the `flow {}` block, so each collector gets its own
 * copy. The StateFlow helpers build a `DerivedStateFlow` from two parts: a getter that recomputes
 * the current value from the sources on every read, and a flow that recomputes it on every
 * upstream emission.
 */
package fm.here.base.coroutines

import fm.here.base.data.ResultOrError
import fm.here.base.data.ResultWithError
import kotlin.coroutines.coroutineContext
import kotlin.math.min
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.runningReduce
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.isActive

/**
 * The reified `T` lets `combine` build a typed `Array<T>`. Nothing is emitted until every flow has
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
    flows: Iterable<Flow<ResultWithError<Any?, Exception>>>,
    onSuccess: (List<Any?>) -> T?,
    onFailure: (List<Exception>) -> T?
): Flow<ResultWithError<T, T>> = combineStates(flows) {
    // Results and errors are folded independently, so both can be set. For example, `[(1, null),
    // (null, e)]` gives `onSuccess([1])` and `onFailure([e])`. A side with no non-null entries
    // stays null and its mapper is not called.
    ResultWithError(
        it.mapNotNull { result -> result.result }.takeIf { list -> list.isNotEmpty() }?.let(onSuccess),
        it.mapNotNull { result -> result.error }.takeIf { list -> list.isNotEmpty() }?.let(onFailure),
    )
}

/**
 * Trace with size 3 and step 2 over 1..5: it emits `[1,2,3]`, drops two items to leave `[3]`, then
 * emits `[3,4,5]`. With size 2 and step 4 over 1..6: it emits `[1,2]`, skips 3 and 4, then emits
 * `[5,6]`. A trailing partial window is never emitted.
 */
fun <T> Flow<T>.windowed(size: Int, step: Int = 1): Flow<List<T>> = flow {
    require(size > 0 && step > 0)
    val queue = ArrayDeque<T>(size)
    
    // Items left out between windows when the step is larger than the window size
    val itemsToSkip = Integer.max(step - size, 0)
    // Capped at `size` because the queue never holds more than `size` items.
    val discardAfterEmit = min(step, size)
    
    // Starts at `itemsToSkip` so that nothing is skipped before the first window.
    var skipCount = itemsToSkip
    
    collect { value ->
        if (skipCount < itemsToSkip) {
            skipCount++
        } else {
            queue.addLast(value)
            if (queue.size == size) {
                emit(queue.toList())
                for (i in 0 until discardAfterEmit) {
                    queue.removeFirst()
                }
                skipCount = 0
            }
        }
    }
}

/**
 * Similar to [takeWhile] but also emits the first element for which the predicate fails.
 */
fun <T> Flow<T>.takeWhileInclusive(predicate: suspend (T) -> Boolean) =
    transformWhile {
        // Emitting before testing the predicate lets the failing element through. Returning false
        // then stops collection.
        emit(it)
        predicate(it)
    }

/**
 * `runningReduce` carries the last non-null result forward while replacing the error each time.
 * For example, success `a`, then error `e`, then success `b` gives `(a,null)`, `(a,e)`,
 * `(b,null)`. The first element passes through unchanged.
 */
fun <T : Any, E : Exception, T2, E2> Flow<ResultOrError<T, E>>.mapResultOrErrorToResultWithError(
    transformSuccess: suspend (T) -> T2,
    transformFailure: suspend (E) -> E2
) = map { resultOrError ->
    ResultWithError(
        result = resultOrError.result?.let { transformSuccess(it) },
        error = resultOrError.error?.let { transformFailure(it) }
    )
}
    .runningReduce { accumulator, value ->
        if (value.result != null) value
        else ResultWithError(
            result = accumulator.result,
            error = value.error
        )
    }

/**
 * This uses the same accumulation as the `ResultOrError` variant: a failure keeps the previous
 * result and only updates the error.
 */
fun <T, T2, E2> Flow<Result<T>>.mapResultToResultWithError(
    transformSuccess: suspend (T) -> T2,
    transformFailure: suspend (Throwable) -> E2
) = map { result ->
    ResultWithError(
        result = result.getOrNull()?.let { transformSuccess(it) },
        error = result.exceptionOrNull()?.let { transformFailure(it) }
    )
}
    .runningReduce { accumulator, value ->
        if (value.result != null) value
        else ResultWithError(
            result = accumulator.result,
            error = value.error
        )
    }

/**
 * The first value is emitted at once. During each delay, `conflate` lets upstream keep running and
 * keeps only its latest value, which is emitted once the delay ends.
 */
fun <T> Flow<T>.throttle(duration: Duration): Flow<T> = flow {
    conflate().collect { value ->
        emit(value)
        delay(duration)
    }
}

/**
 * The set grows with every distinct value for as long as collection lasts.
 */
fun <T> Flow<T>.distinct(): Flow<T> = flow {
    val observedValues = mutableSetOf<T>()
    collect { value ->
        if (observedValues.add(value)) {
            emit(value)
        }
    }
}

/**
 * Emits only the elements never seen before, counting `initial` as already seen. A set with no new
 * elements emits nothing.
 */
fun <T> Flow<Set<T>>.distinctSets(vararg initial: T): Flow<Set<T>> = flow {
    val observedValues = mutableSetOf(*initial)
    collect { values ->
        val newValues = values - observedValues
        if (newValues.isNotEmpty()) {
            observedValues.addAll(newValues)
            emit(newValues)
        }
    }
}

/**
 * The period is measured after `emit` returns, so a slow collector stretches the interval. The
 * loop ends on cancellation.
 */
fun tickerFlow(period: Duration, initialDelay: Duration = Duration.ZERO): Flow<Unit> = flow {
    delay(initialDelay)
    while (coroutineContext.isActive) {
        emit(Unit)
        delay(period)
    }
}

/**
 * The index restarts at 0 for each new collection.
 */
fun <T, R> Flow<T>.mapIndexed(transform: suspend (index: Int, value: T) -> R): Flow<R> = flow {
    var index = 0
    collect { value ->
        emit(transform(index++, value))
    }
}

/**
 * Re-collects upstream after each completion, waiting `delay` in between. The result never
 * completes, and an upstream that never completes is never repeated.
 */
fun <T> Flow<T>.repeat(delay: Duration): Flow<T> = flow {
    while (true) {
        collect(this)
        
        delay(delay)
    }
}

/**
 * Suspends until a non-null value arrives. `first()` throws `NoSuchElementException` if the flow
 * completes without one.
 */
suspend fun <T : Any> Flow<T?>.firstNotNull(): T = mapNotNull { it }.first()

/**
 * The returned object is still a `MutableStateFlow`; the cast only narrows the visible type.
 */
fun <T> stateFlowOf(value: T) = MutableStateFlow(value) as StateFlow<T>

/**
 * Switching the predicate to false cancels upstream collection. Switching it back to true starts
 * collecting from scratch.
 */
fun <T> Flow<T>.gateBy(predicate: StateFlow<Boolean>): Flow<T> =
    predicate.transformLatest {
        emitAll(if (it) this@gateBy else emptyFlow())
    }

/**
 * The getter runs `transform` on every read of `value`.
 */
fun <T, R> StateFlow<T>.mapState(
    transform: (value: T) -> R
): StateFlow<R> =
    DerivedStateFlow(
        getter = { transform(value) },
        derivedFlow = map { transform(it) },
    )

fun <T, R> StateFlow<T>.flatMapLatestState(
    transform: (value: T) -> StateFlow<R>
): StateFlow<R> =
    DerivedStateFlow(
        getter = { transform(value).value },
        derivedFlow = transformLatest {
            // Each new outer value cancels collection of the previous inner StateFlow.
            emitAll(transform(it))
        },
    )

fun <T> StateFlow<T>.onEachState(action: (value: T) -> Unit): StateFlow<T> =
    DerivedStateFlow(
        getter = { value },
        derivedFlow = onEach(action),
    )

fun <T> StateFlow<T>.onState(
    onSubscribed: FlowCollector<T>.() -> Unit,
    onCompleted: FlowCollector<T>.() -> Unit
): StateFlow<T> =
    DerivedStateFlow(
        getter = { value },
        derivedFlow = flow {
            // `collect(this)` collects the receiver StateFlow into this collector. Because a
            // StateFlow never completes, the `finally` runs when the collector is cancelled.
            try {
                onSubscribed()
                collect(this)
            } finally {
                onCompleted()
            }
        }
    )

/**
 * The getter and the flow apply the same folding, so a read of `value` matches what collectors
 * receive.
 */
fun <T, E, T2, E2> combineStates(
    flows: List<StateFlow<ResultWithError<T, E>>>,
    onSuccess: (List<T>) -> T2,
    onFailure: (List<E>) -> E2
): StateFlow<ResultWithError<T2, E2>> =
    DerivedStateFlow(
        getter = {
            val items = flows.map { it.value }
            ResultWithError(
                result = items.mapNotNull { it.result }.takeIf { it.isNotEmpty() }?.let { onSuccess(it) },
                error = items.mapNotNull { it.error }.takeIf { it.isNotEmpty() }?.let { onFailure(it) }
            )
        },
        derivedFlow = combine(flows) { items ->
            ResultWithError(
                result = items.mapNotNull { it.result }.takeIf { it.isNotEmpty() }?.let { onSuccess(it) },
                error = items.mapNotNull { it.error }.takeIf { it.isNotEmpty() }?.let { onFailure(it) }
            )
        }
    )

/**
 * The getter reads both current values directly, so `value` is correct even before anything has
 * been collected.
 */
fun <T1, T2, R> combineStates(
    flow1: StateFlow<T1>,
    flow2: StateFlow<T2>,
    transform: (T1, T2) -> R,
): StateFlow<R> =
    DerivedStateFlow(
        getter = { transform(flow1.value, flow2.value) },
        derivedFlow = combine(flow1, flow2) { a, b ->
            transform(a, b)
        }
    )

/**
 * `noinline` is needed because `transform` is captured by both the getter lambda and `combine`.
 */
inline fun <reified T, R> combineStates(
    flows: List<StateFlow<T>>,
    noinline transform: (Array<T>) -> R
): StateFlow<R> =
    DerivedStateFlow(
        getter = { transform(flows.map { it.value }.toTypedArray()) },
        derivedFlow = combine(flows) { transform(it) }
    )

/**
 * This is the array form of the list variant; `combine(*flows)` spreads the array.
 */
inline fun <reified T, R> combineStates(
    flows: Array<StateFlow<T>>,
    noinline transform: (Array<T>) -> R
): StateFlow<R> =
    DerivedStateFlow(
        getter = { transform(flows.map { it.value }.toTypedArray()) },
        derivedFlow = combine(*flows) { transform(it) }
    )
