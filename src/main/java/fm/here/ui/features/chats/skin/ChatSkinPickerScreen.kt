/*
 * Parcelable navigation destination for the skin picker, identified by a group id.
 */
package fm.here.ui.features.chats.skin

import fm.here.core.data.GroupId
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
data class ChatSkinPickerScreen(val groupId: GroupId) : Destination()
