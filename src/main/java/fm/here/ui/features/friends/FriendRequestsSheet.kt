/*
 * Parcelable navigation destination for the friend-requests sheet, opening from the bottom.
 */
package fm.here.ui.features.friends

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
data object FriendRequestsSheet : Destination(ModalSheetOrigin.Bottom)
