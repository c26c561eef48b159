/*
 * Exposes camera kit errors as a stream for any interested observer.
 */
package fm.here.media.snap

import kotlinx.coroutines.flow.Flow

interface SnapErrorHandler {

    fun observe(): Flow<Throwable>
}
