/*
 * Runs a group action for the open conversation and folds its result back into the chats manager
 * state. The result is dropped if another account is now bound or a different conversation is
 * open. A failure clears groupBusy and records a social error. On success, the conversation is
 * passed to applied, which either returns the conversation to keep or returns null to close it.
 */
package fm.here.core.features.social

import fm.here.core.features.auth.RevivedAccountManager

private suspend fun RevivedChatsManager.runGroupAction(
  action: suspend (String) -> Result<Unit>,
  groupId: String,
  owner: RevivedAccountManager.Account,
  open: RevivedChatsManager.Conversation,
  applied: (RevivedChatsManager.Conversation) -> RevivedChatsManager.Conversation?
) {
  val result = action(groupId)
  // Ignore results that arrive after the account has changed.
  if (account !== owner) return
  groupJob = null
  // The conversation is matched with isSameAs against the snapshot taken before the call, so
  // switching conversations while the action runs discards its result.
  val current = state.value.open?.takeIf { it.isSameAs(open) } ?: return
  result.fold(
    onFailure = { exception ->
      mutableState.value =
        state.value.copy(
          open =
            current.copy(
              groupBusy = false,
              error = exception.toSocialError()
            )
        )
    },
    onSuccess = {
      val next =
        applied(
          current.copy(
            groupBusy = false
          )
        )
      // A null conversation means the chat is gone for this user (e.g. left the group).
      if (next == null) {
        closeJobs()
        mutableState.value =
          state.value.copy(
            open = null,
            chats = state.value.chats.filterNot { it.id == open.chatId }
          )
      } else {
        mutableState.value = state.value.copy(open = next)
        refreshConversation()
      }
      refresh()
    }
  )
}
