/*
 * Holds the immutable data that one room tile shows: the board id, title, optional background
 * colour or image, who is present, user summaries keyed by id, push setting, optional alias,
 * ownership flag and camera count.
 */
package fm.here.ui.features.lobby.rooms

import androidx.compose.ui.graphics.Color
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.Url
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet

public data class RoomTileState(
  val id: BoardId,
  val title: String,
  val backgroundColor: Color?,
  val backgroundUrl: Url?,
  /**
   * Users currently on the board.
   */
  val present: PersistentSet<UserId>,
  val users: PersistentMap<UserId, UserSummary>,
  val pushEnabled: Boolean,
  val urlAlias: String?,
  val userIsOwner : Boolean,
  val cameraCount : Int = 0,
) {
  public companion object {
    /**
     * A blank default with no users and every optional field set to null. Push starts enabled, so
     * copies override only the fields they need.
     */
    public val EMPTY: RoomTileState = RoomTileState(
      id = BoardId.EMPTY,
      title = "",
      backgroundColor = null,
      backgroundUrl = null,
      present = emptyImmutableSet(),
      users = emptyImmutableMap(),
      pushEnabled = true,
      urlAlias = null,
      userIsOwner = false,
      cameraCount = 0
    )
  }
}
