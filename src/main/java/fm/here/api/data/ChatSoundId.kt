package fm.here.api.data

/**
 * Wraps the numeric token that identifies a chat sound. [EMPTY] holds the token `-1`.
 */
@JvmInline
value class ChatSoundId(val token: Long) {
  /**
   * Equality compares the token, so any ChatSoundId(-1) equals EMPTY.
   */
  companion object {
    val EMPTY: ChatSoundId = ChatSoundId(-1L)
  }
}
