/*
 * Adapts raw API board-element results into core element lists and forwards them to a downstream
 * collector. Each upstream emission either fails as a whole or succeeds with its own Result for
 * each element.
 */
package fm.here.core.features.board

import fm.here.base.data.ResultWithError
import fm.here.core.data.BoardId
import fm.here.core.data.toImmutableList
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.BoardElementError
import fm.here.core.features.board.data.toBoardElementError
import fm.here.core.features.board.data.toCore
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.FlowCollector
import fm.here.api.features.board.data.BoardElement as ApiBoardElement

/**
 * boardId is used only to tag fetch errors when they are converted into BoardElementError.
 */
class BoardElementRepositoryObserveCollector(
    private val collector: FlowCollector<ResultWithError<PersistentList<BoardElement>, BoardElementError>>,
    private val boardId: String
) : FlowCollector<Result<List<Result<ApiBoardElement>>>> {

    /**
     * A whole-fetch failure emits a null list plus a board-tagged error. A success emits the
     * parsed list with no error, even if some elements were dropped.
     */
    override suspend fun emit(value: Result<List<Result<ApiBoardElement>>>) {
        collector.emit(
            value.fold(
                onSuccess = { results ->
                    // Elements that fail to parse are logged and skipped
                    ResultWithError<PersistentList<BoardElement>, BoardElementError>(results.mapNotNull { elementResult ->
                        elementResult.fold(
                            onSuccess = { it.toCore() },
                            onFailure = {
                                BoardElementRepository.log.e("Failed to parse board element: ${it.message}")
                                null
                            }
                        )
                    }.toImmutableList())
                },
                onFailure = {
                    BoardElementRepository.log.e("Failed to fetch board element: ${it.message}")
                    ResultWithError<PersistentList<BoardElement>, BoardElementError>(null, it.toBoardElementError(BoardId(boardId)))
                }
            )
        )
    }
}
