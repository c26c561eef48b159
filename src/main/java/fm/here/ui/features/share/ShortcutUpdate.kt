/*
 * Pushes one refreshed shortcut for the chat in a notification. A capability is chosen from the
 * message's sender and the chat type, the share manager builds the shortcut, and the shortcut is
 * pushed.
 */
package fm.here.ui.features.share

import androidx.core.content.pm.ShortcutManagerCompat

import fm.here.core.features.chat.data.ChatNotification
import fm.here.core.features.chat.data.ChatSummary

private class ShortcutUpdate(
    private val notification: ChatNotification,
    private val manager: ShareManager,
) {
    suspend fun run() {
        val chat = notification.chat
        val message = notification.message

        ShareManager.log.i(
            "Making shortcut update for ${chat.id}, new message ${message.id}"
        )

        // A null sender never counts as the current user, even when the manager's userId is also
        // null.
        val isMe = message.userId != null && message.userId == manager.userId

        // Own messages bind to a send capability, everything else to receiving.
        val capability = when {
            // Example: the user's own message in a Dm chat maps to SendDm, and in any other chat
            // to SendGroup.
            !isMe -> ShareManager.CapabilityBinding.ReceiveMessage
            chat.members is ChatSummary.Members.Dm -> ShareManager.CapabilityBinding.SendDm
            else -> ShareManager.CapabilityBinding.SendGroup
        }

        val shortcut = manager.shortcutForChat(chat, capability)

        ShareManager.log.i("Pushing new shortcut for ${chat.id}, ${message.id}")

        // A false return is only logged, and the push is not retried.
        if (!ShortcutManagerCompat.pushDynamicShortcut(manager.context, shortcut)) {
            ShareManager.log.i("Failed to pushDynamicShortcut. Rate limited...")
        }
    }
}
