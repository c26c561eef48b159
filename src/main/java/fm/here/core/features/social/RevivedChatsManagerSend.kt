/*
 * Sends a text message, or starts a new chat with the friend when there is no chat id yet, and
 * applies the result to the open conversation. Stale results are discarded if the account or the
 * open conversation has changed. On success it stores the resulting chat id, clears the draft,
 * pending id and reply target, then refreshes the conversation. On failure it keeps the draft and
 * records an error.
 */
package fm.here.core.features.social

import fm.here.core.features.auth.RevivedAccountManager

private suspend fun RevivedChatsManager.send(
  chatId: String?,
  text: String,
  messageId: String,
  open: RevivedChatsManager.Conversation,
  friendId: String?,
  owner: RevivedAccountManager.Account
) {
  // Without a chat id, the first message starts a new chat with the friend.
  val result =
    if (chatId != null) {
      service.send(chatId, text, messageId, open.replying?.id).map { chatId }
    } else {
      service.startChat(friendId ?: error("Required value was null."), text)
    }
  if (account !== owner) return
  val current = state.value.open?.takeIf { it.isSameAs(open) } ?: return
  mutableState.value =
    state.value.copy(
      open =
        result.fold(
          onFailure = { exception ->
            current.copy(sending = false, error = exception.toSocialError())
          },
          onSuccess = { id ->
            current.copy(
              chatId = id,
              draft = "",
              pendingMessageId = null,
              replying = null,
              sending = false
            )
          }
        )
    )
  if (result.isSuccess) refreshConversation()
}
