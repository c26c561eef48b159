/*
 * Unwraps a board-element result into its list. When result is null, the mapper returns an empty
 * immutable list instead, so callers never receive null.
 */
package fm.here.ui.features.room.webrtc

import fm.here.base.data.ResultWithError
import fm.here.core.data.emptyImmutableList
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.BoardElementError

import kotlinx.collections.immutable.PersistentList

internal object ElementsResultMapper : (ResultWithError<PersistentList<BoardElement>, BoardElementError>) -> PersistentList<BoardElement> {
  override fun invoke(it: ResultWithError<PersistentList<BoardElement>, BoardElementError>) = it.result ?: emptyImmutableList()
}
