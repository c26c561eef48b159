/*
 * Runs a media send through the supplied action, passing the current reply target. It then updates
 * the open conversation only if that conversation still has the same chat id and the account is
 * unchanged. On success, the pending message id survives only when the send was not a reply.
 */
package fm.here.core.features.social

import fm.here.core.features.auth.RevivedAccountManager

private suspend fun RevivedChatsManager.sendMedia(
  action: suspend (String, String?) -> Result<Unit>,
  chatId: String,
  open: RevivedChatsManager.Conversation,
  owner: RevivedAccountManager.Account
) {
  val result = action(chatId, open.replying?.id)
  if (account !== owner) return
  val current = state.value.open?.takeIf { it.chatId == chatId } ?: return
  mutableState.value =
    state.value.copy(
      open =
        result.fold(
          onFailure = { exception ->
            current.copy(sending = false, error = exception.toSocialError())
          },
          onSuccess = {
            val pendingMessageId = current.pendingMessageId
            current.copy(
              sending = false,
              pendingMessageId = if (open.replying == null) pendingMessageId else null,
              replying = null
            )
          }
        )
    )
  if (result.isSuccess) refreshConversation()
}
