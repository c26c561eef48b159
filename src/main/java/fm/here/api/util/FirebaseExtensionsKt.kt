/*
 * Wraps Firebase Firestore and Realtime Database reads and writes in Kotlin results, flows and
 * serializers. One-shot reads go through DocumentReference.result. Live reads run a snapshot or
 * value-event listener wrapped in ResultOrError, then the shared repeat helper with a five-second
 * argument. Each event is then mapped to Result values on the given dispatcher. Each decode step
 * goes through runCatchingCancellable, so a bad item becomes a failure while coroutine
 * cancellation still propagates. Writes share one cached UpdatableClassSerializationStrategy per
 * class.
 */
package fm.here.api.util

import com.google.firebase.database.DatabaseException
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Source
import fm.here.api.serializer.UpdatableClassSerializationStrategy
import fm.here.base.coroutines.repeat
import fm.here.base.data.ResultOrError
import gitlive.database.DataSnapshot
import gitlive.database.DatabaseReference
import gitlive.firestore.CollectionReference
import gitlive.firestore.DocumentReference
import gitlive.firestore.DocumentSnapshot
import gitlive.firestore.Query
import gitlive.firestore.QuerySnapshot
import gitlive.firestore.ServerTimestampBehavior
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer

/**
 * Must stay public because the public inline updatableClassSerializationStrategy reads it from
 * callers' code. The concurrent map lets callers on different threads share one strategy per
 * KClass.
 */
@JvmField
val updatableClassSerializationStrategyMap = ConcurrentHashMap<KClass<*>, UpdatableClassSerializationStrategy<*>>()

// Like runCatching, but lets cancellation through; timeouts are still reported as failures.
private inline fun <R> runCatchingCancellable(block: () -> R): Result<R> = try {
    Result.success(block())
} catch (e: TimeoutCancellationException) {
    // TimeoutCancellationException is a subclass of CancellationException, so this branch must
    // come before the next one or timeouts would be rethrown.
    Result.failure(e)
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    Result.failure(e)
}

private inline fun <T : Any> DocumentSnapshot.toResult(
    deserializationStrategy: DeserializationStrategy<T>,
): Result<T> = if (exists) {
    // PREVIOUS fills pending server timestamps with their last known value instead of null. A
    // decode exception becomes a failed Result.
    runCatchingCancellable { data(deserializationStrategy, ServerTimestampBehavior.PREVIOUS) }
} else {
    // An absent document is reported as a NOT_FOUND failure rather than an exception.
    Result.failure(
        FirebaseFirestoreException("Document does not exist.", FirebaseFirestoreException.Code.NOT_FOUND),
    )
}

suspend fun <T : Any> DocumentReference.result(
    deserializationStrategy: DeserializationStrategy<T>,
    source: Source,
): Result<T> {
    // Only decoding is caught; a failed get task makes await throw to the caller.
    val document = DocumentSnapshot(android.get(source).await())
    return document.toResult(deserializationStrategy)
}

fun <T : Any> DocumentReference.results(
    deserializationStrategy: DeserializationStrategy<T>,
    ioDispatcher: CoroutineDispatcher,
): Flow<Result<T>> = snapshotsOrErrors
    .repeat(5.seconds)
    .map { resultOrError ->
        val error = resultOrError.error
        if (error == null) {
            // Relies on ResultOrError carrying a non-null result whenever error is null.
            resultOrError.result!!.toResult(deserializationStrategy)
        } else {
            Result.failure(error)
        }
    }
    .flowOn(ioDispatcher)

fun <T : Any, E : Throwable> DatabaseReference.results(
    deserializationStrategy: DeserializationStrategy<T>,
    ioDispatcher: CoroutineDispatcher,
    transformSuccess: (T, String?) -> T,
    transformFailure: (Throwable, String?) -> E,
): Flow<Result<List<Result<T>>>> = valueEventsOrErrors
    .repeat(5.seconds)
    .map { resultOrError ->
        val error = resultOrError.error
        if (error == null) {
            val snapshot = resultOrError.result!!
            // Each child is decoded on its own, so one bad entry does not fail the list. For
            // example, with children a and b where b fails to decode, the list is
            // [success(transformSuccess(a, "a")), failure(transformFailure(e, "b"))].
            Result.success(snapshot.children.map { child ->
                val childResult = runCatchingCancellable {
                    transformSuccess(child.value(deserializationStrategy), child.key)
                }
                val exception = childResult.exceptionOrNull()
                if (exception == null) childResult else Result.failure(transformFailure(exception, child.key))
            })
        } else {
            // A listener-level error fails the whole emission and has no child key, hence null.
            Result.failure(transformFailure(error, null))
        }
    }
    .flowOn(ioDispatcher)

fun <T : Any> Query.results(
    deserializationStrategy: DeserializationStrategy<T>,
    ioDispatcher: CoroutineDispatcher,
    transformSuccess: (T, String) -> T,
    transformFailure: (Throwable, String?) -> Throwable,
): Flow<Result<List<Result<T>>>> = snapshotsOrErrors
    .repeat(5.seconds)
    .map { resultOrError ->
        val error = resultOrError.error
        if (error == null) {
            val snapshot = resultOrError.result!!
            Result.success(snapshot.documents.map { document ->
                val documentResult = runCatchingCancellable {
                    // document.id is never null here, unlike a database child key, so
                    // transformSuccess takes a non-null String.
                    transformSuccess(
                        document.data(deserializationStrategy, ServerTimestampBehavior.PREVIOUS),
                        document.id,
                    )
                }
                val exception = documentResult.exceptionOrNull()
                if (exception == null) documentResult else Result.failure(transformFailure(exception, document.id))
            })
        } else {
            Result.failure(transformFailure(error, null))
        }
    }
    .flowOn(ioDispatcher)

inline fun <reified T : Any> Query.results(
    ioDispatcher: CoroutineDispatcher,
    noinline transformSuccess: (T, String) -> T,
): Flow<Result<List<Result<T>>>> = results(serializer<T>(), ioDispatcher, transformSuccess) { error, _ -> error }

// Null when the server check fails with a Firestore error.
suspend fun DocumentReference.existsOnServer(): Boolean? = try {
    // SERVER skips the local cache, so a network or permission error lands in the catch.
    android.get(Source.SERVER).await().exists()
} catch (e: FirebaseFirestoreException) {
    null
}

suspend inline fun <reified T : Any> CollectionReference.addUpdatable(update: T) {
    // encodeDefaults writes properties that still hold their default values, which would otherwise
    // be omitted.
    add(updatableClassSerializationStrategy(), update, encodeDefaults = true)
}

suspend inline fun <reified T : Any> DocumentReference.setUpdatable(update: T) {
    set(
        strategy = updatableClassSerializationStrategy(),
        data = update,
        encodeDefaults = true,
        merge = true,
    )
}

suspend inline fun <reified T : Any> DatabaseReference.setUpdatable(update: T) {
    setValue(updatableClassSerializationStrategy(), update, encodeDefaults = true)
}

private val DocumentReference.snapshotsOrErrors: Flow<ResultOrError<DocumentSnapshot, FirebaseFirestoreException>>
    get() = callbackFlow<ResultOrError<DocumentSnapshot, FirebaseFirestoreException>> {
        val listener = android
            .addSnapshotListener { snapshot, exception ->
                if (snapshot != null) {
                    trySend(ResultOrError.success(DocumentSnapshot(snapshot)))
                }
                if (exception != null) {
                    // After an error the failure is sent and the channel closed, so the flow
                    // completes after that event.
                    trySend(ResultOrError.failure(exception))
                    close()
                }
            }
        awaitClose { listener.remove() }
    }.filter { resultOrError ->
        val error = resultOrError.error
        if (error == null) {
            val snapshot = resultOrError.result!!
            // A missing document is only passed on once the server confirms it does not exist.
            snapshot.exists || existsOnServer() == false
        } else {
            true
        }
    }

private val DatabaseReference.valueEventsOrErrors: Flow<ResultOrError<DataSnapshot, DatabaseException>>
    get() = valueEvents
        .map { ResultOrError.success<DataSnapshot, DatabaseException>(it) }
        .catch { emit(ResultOrError.failure(it as DatabaseException)) }

private val Query.snapshotsOrErrors: Flow<ResultOrError<QuerySnapshot, FirebaseFirestoreException>>
    get() = callbackFlow<ResultOrError<QuerySnapshot, FirebaseFirestoreException>> {
        val listener = android
            .addSnapshotListener { snapshot, exception ->
                if (snapshot != null) {
                    trySend(ResultOrError.success(QuerySnapshot(snapshot)))
                }
                if (exception != null) {
                    trySend(ResultOrError.failure(exception))
                    close()
                }
            }
        awaitClose { listener.remove() }
    }

@Suppress("UNCHECKED_CAST")
inline fun <reified T : Any> updatableClassSerializationStrategy(): UpdatableClassSerializationStrategy<T> =
    updatableClassSerializationStrategyMap.getOrPut(T::class) {
        // The serializer is looked up from the Java class and cast unchecked to the reified type.
        UpdatableClassSerializationStrategy(T::class, serializer(T::class.java) as SerializationStrategy<T>)
    } as UpdatableClassSerializationStrategy<T>
