/*
 * Lets a flow builder forward room titles for the given board ids, observing exactly those ids in
 * the presenter's room repository.
 */
package fm.here.ui.features.profile

import fm.here.core.data.BoardId

import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<PersistentList<Pair<BoardId, String>>>.emitRoomTitles(
    ids: List<BoardId>,
    presenter: ProfilePresenter
) = emitAll(
    RoomTitlesFlow(
        ids = ids,
        source = presenter.roomRepository.observe(ids)
    )
)
