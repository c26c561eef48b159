/*
 * Parcelable overlay destination naming the room and board element to focus; the artboard module
 * keys its factories on this class.
 */
package fm.here.ui.features.room.focused.artboard

import fm.here.core.data.BoardElementId
import fm.here.core.data.BoardId
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentationInfo
import kotlinx.parcelize.Parcelize

@Parcelize
data class FocusedArtboardOverlay(
  val roomId: BoardId,
  val elementId: BoardElementId,
) : Destination(PresentationInfo.Overlay)
