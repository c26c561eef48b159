/*
 * Combines two observed board-element results so that an emission with no list does not wipe out
 * the last known elements.
 */
package fm.here.core.features.board

import fm.here.base.data.ResultWithError
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.BoardElementError
import kotlinx.collections.immutable.PersistentList

// Keeps the previous elements when the current emission carries only an error
private suspend fun mergeResults(
    previousResult: ResultWithError<PersistentList<BoardElement>, BoardElementError>,
    currentResult: ResultWithError<PersistentList<BoardElement>, BoardElementError>
): ResultWithError<PersistentList<BoardElement>, BoardElementError> = currentResult.takeIf {
    // A current result that has a list wins outright. Otherwise, a previous list [a, b] paired
    // with a current error E yields ([a, b], E).
    it.result != null
} ?: ResultWithError(previousResult.result, currentResult.error)
