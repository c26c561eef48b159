/*
 * A parcelable chats destination that is presented as a modal sheet from the bottom.
 */
package fm.here.ui.features.chats

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize object ChatsSheet : Destination(origin = ModalSheetOrigin.Bottom)
