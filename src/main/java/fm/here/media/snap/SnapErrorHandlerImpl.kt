/*
 * Pushes each error reported to consumer into a replaying shared flow and logs it.
 */
package fm.here.media.snap

import com.belrorix.camerakit.common.Consumer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

import timber.log.Timber

class SnapErrorHandlerImpl : SnapErrorHandler {
    /**
     * With a replay of one, a new collector first receives the most recent error.
     */
    private val mutableSharedFlow: MutableSharedFlow<Throwable> = MutableSharedFlow(replay = 1)

    internal val consumer = Consumer<Throwable> { throwable ->
        mutableSharedFlow.tryEmit(throwable)

        log.e(throwable)
    }

    override fun observe(): Flow<Throwable> = mutableSharedFlow

    companion object {
        private val log get() = Timber.tag("SnapErrorHandler")
    }
}
