package fm.here.ui.features.chats.chat

// Sorts the current user's reaction rows first.
private fun AbstractMessageOptionsPresenter.ReactionRowComparator() =
    compareByDescending<ChatMessageOptions.ReactionRow> { it.userId == userId }
