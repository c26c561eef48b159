/*
 * Bottom-sheet destination for YouTube search that carries the room element id across parcelling
 * and declares YouTubeSearch.Result as the type it returns.
 */
package fm.here.ui.features.room.mediaplayer

import fm.here.core.data.BoardElementId
import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult
import kotlinx.parcelize.Parcelize
import kotlin.reflect.KClass

@Parcelize
data class YouTubeSearchSheet(
    val roomElementId: BoardElementId,
) : Destination(ModalSheetOrigin.Bottom), DestinationForResult<YouTubeSearch.Result> {
    override fun resultType(): KClass<YouTubeSearch.Result> = YouTubeSearch.Result::class
}
