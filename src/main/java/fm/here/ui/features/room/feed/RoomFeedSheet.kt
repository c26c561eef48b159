/*
 * Navigation destination for the room feed, opened as a sheet from the bottom.
 */
package fm.here.ui.features.room.feed

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
internal data object RoomFeedSheet : Destination(ModalSheetOrigin.Bottom)
