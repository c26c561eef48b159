/*
 * Holds composable lambdas as object fields, so every caller shares the same instances. Two are
 * icons for a pending voice note: a 28dp red stop icon and a purple clear icon. The other two
 * render PendingVoiceNoteContent with no-op handlers, once per message color or once in the empty
 * state.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fm.here.design.components.Icon
import fm.here.design.components.chat.MessageStyle
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.MessageColor

internal object PendingVoiceNoteUiSingletons {
    internal val stopIcon: @Composable () -> Unit = {
        Icon(Icons.stop, null, Modifier.size(28.dp), ColorPalette.hereRed)
    }

    /**
     * The BoxScope receiver means this lambda can only be invoked from inside a Box-style content
     * block.
     */
    internal val clearIcon: @Composable BoxScope.() -> Unit = {
        Icon(Icons.clear, null, tint = ColorPalette.darkPurple)
    }

    /**
     * The column scrolls because it holds one entry per color in MessageColor.all, which may not
     * fit on screen; rememberScrollState keeps the scroll position across recompositions.
     */
    internal val allColorsPreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // One pending voice note per available message color
            for (indexedValue in MessageColor.all.withIndex()) {
                val (index, messageColor) = indexedValue
                // Keying on both index and color gives each row a distinct identity even if the
                // same color appears twice in the list.
                key(index, messageColor) {
                    // The handlers are no-ops, so the send and cancel controls do nothing here.
                    PendingVoiceNoteContent(
                        state = PendingVoiceNote.State.EMPTY.copy(
                            messageStyle = MessageStyle.EMPTY.copy(messageColor)
                        ),
                        onVoiceNoteSend = {},
                        onVoiceNoteCancel = {}
                    )
                }
            }
        }
    }

    /**
     * The empty state.
     */
    internal val emptyPreview: @Composable () -> Unit = {
        PendingVoiceNoteContent(
            state = PendingVoiceNote.State.EMPTY,
            onVoiceNoteSend = {},
            onVoiceNoteCancel = {}
        )
    }
}
