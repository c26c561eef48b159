/*
 * Identifies a bottom modal sheet of options for one feed item in a room; parcelize lets the
 * destination survive being saved and restored.
 */
package fm.here.ui.features.room.feed

import fm.here.core.data.BoardId
import fm.here.core.data.FeedItemId
import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult
import kotlinx.parcelize.Parcelize
import kotlin.reflect.KClass

@Parcelize
data class RoomFeedMessageOptionsSheet(
  val roomId: BoardId,
  val feedItemId: FeedItemId,
) : Destination(ModalSheetOrigin.Bottom),
  DestinationForResult<DestinationForResult.DummyResult> {

  /**
   * Callers that open it for a result get back only the DummyResult type.
   */
  override fun resultType(): KClass<DestinationForResult.DummyResult> =
    DestinationForResult.DummyResult::class
}
