/*
 * Turns a repository result for board elements into a plain list, using an empty list when the
 * result carries no value.
 */
package fm.here.ui.features.room

import fm.here.base.data.ResultWithError
import fm.here.core.data.emptyImmutableList
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.BoardElementError
import kotlinx.collections.immutable.PersistentList

internal object ElementsResultMapper :
    (ResultWithError<PersistentList<BoardElement>, BoardElementError>) -> PersistentList<BoardElement> {
    /**
     * The error part is not read, so a failed load looks the same to callers as a board with no
     * elements.
     */
    override fun invoke(p1: ResultWithError<PersistentList<BoardElement>, BoardElementError>): PersistentList<BoardElement> {
        return p1.result
            ?: emptyImmutableList()
    }
}
