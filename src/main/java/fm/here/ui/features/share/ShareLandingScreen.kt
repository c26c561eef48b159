/*
 * Parcelable navigation destination that carries the content to share and an optional chat id.
 */
package fm.here.ui.features.share

import fm.here.core.features.chat.data.ChatId
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
data class ShareLandingScreen(
  val content: SharedContent,
  val chatId: ChatId?
) : Destination()
