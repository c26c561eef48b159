/*
 * Defines the parcelable navigation destinations for the room bouncer. One variant addresses the
 * room by BoardId and the other by RoomIdOrAlias, and both carry the analytics source of the room
 * entry.
 */
package fm.here.ui.features.room

import android.os.Parcelable
import fm.here.core.analytics.Analytics
import fm.here.core.data.BoardId
import fm.here.core.data.RoomIdOrAlias
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.Orientation
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

sealed class RoomBouncerScreen : Destination(Orientation.PortraitOrLandscape) {
  abstract val source: Analytics.RoomEnteredSource

  /**
   * This is a constant set in the class body and not a constructor property, so it is left out of
   * the Parcel and recreated on unparcelling.
   */
  @IgnoredOnParcel
  override val analyticsTitle: String = "RoomBouncerScreen"

  @Parcelize
  data class WithRoomId(val roomId: BoardId, override val source: Analytics.RoomEnteredSource) :
    RoomBouncerScreen() {
    override fun toString(): String = "RoomBouncerScreen(roomId=$roomId, source=$source)"
  }

  @Parcelize
  data class WithRoomIdOrAlias(
    val roomIdOrAlias: RoomIdOrAlias,
    override val source: Analytics.RoomEnteredSource,
  ) : RoomBouncerScreen() {
    override fun toString(): String = "RoomBouncerScreen(roomIdOrAlias=$roomIdOrAlias, source=$source)"
  }
  @Parcelize
  data class Stamp(val token: String) : Parcelable
}
