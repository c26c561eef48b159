/*
 * A single parcelable navigation destination for the chats screen, with default presentation.
 */
package fm.here.ui.features.chats

import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object ChatsScreen : Destination()
