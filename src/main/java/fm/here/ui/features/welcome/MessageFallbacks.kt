/*
 * Picks one of three fallback texts for a message type by exact, case-sensitive match. For
 * example, "gif" gives media, "invite" gives invite, and "GIF" or "poll" give unsupported.
 */
package fm.here.ui.features.welcome

internal data class MessageFallbacks(
    val media: String,
    val invite: String,
    val unsupported: String,
) {
    fun forType(type: String): String =
        when (type) {
            "sticker",
            "voice note",
            "gif",
            "image",
            "video",
            -> media

            "invite" -> invite
            else -> unsupported
        }
}
