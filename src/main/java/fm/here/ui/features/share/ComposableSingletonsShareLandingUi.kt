/*
 * Holds two composable lambdas as properties of an object, so each is created once and the same
 * instance is reused wherever it is referenced. One is lazy-list loading content; the other
 * renders the share landing screen with fixed sample data.
 */
package fm.here.ui.features.share

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import fm.here.core.data.immutableListOf
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.MessageContent
import fm.here.design.components.chat.ChatInputBarDraft
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.chats.ChatSummary
import fm.here.ui.features.welcome.RevivedLoading

internal object ComposableSingletonsShareLandingUi {
  /**
   * The lazy item content only shows RevivedLoading.
   */
  val loadingItem: @Composable (LazyItemScope.() -> Unit) = {
    RevivedLoading()
  }

  /**
   * The sample has a draft with a fixed message and a single DM chat whose latest message is an
   * empty GIF, with an empty other user.
   */
  val previewContent: @Composable (() -> Unit) = {
    ShareLandingContent(
      state =
        ShareLanding.State.EMPTY.copy(
          draft =
            ChatInputBarDraft.Empty.copy(
              message = "Preview share message",
            ),
          chats =
            immutableListOf(
              ChatSummary.Dm.EMPTY.copy(
                title = "Preview Title",
                latestMessage =
                  ChatMessage.EMPTY.copy(
                    content = MessageContent.Gif.EMPTY,
                  ),
                otherUser = UserSummary.EMPTY,
              ),
            ),
        ),
    )
  }
}
