/*
 * Exposes the API board-element stream as a flow of core element lists, doing all of the
 * conversion through BoardElementRepositoryObserveCollector.
 */
package fm.here.core.features.board

import fm.here.base.data.ResultWithError
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.BoardElementError
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import fm.here.api.features.board.data.BoardElement as ApiBoardElement

class BoardElementRepositoryObserveFlow(
    private val upstream: Flow<Result<List<Result<ApiBoardElement>>>>,
    private val boardId: String
) : Flow<ResultWithError<PersistentList<BoardElement>, BoardElementError>> {

    /**
     * Each collect call collects upstream through a new wrapper around the given collector, so no
     * conversion state is shared between collectors.
     */
    override suspend fun collect(collector: FlowCollector<ResultWithError<PersistentList<BoardElement>, BoardElementError>>) {
        upstream.collect(BoardElementRepositoryObserveCollector(collector, boardId))
    }
}
