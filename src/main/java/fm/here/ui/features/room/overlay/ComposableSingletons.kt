/*
 * Holds composable lambdas for the room bottom bar as fields of one object, so each lambda is
 * built once and reused rather than recreated by callers. Two of them render button rows with
 * fixed sample inputs; the rest fill icon and label slots.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fm.here.core.data.BoardElementId
import fm.here.core.data.BpRect
import fm.here.core.data.Emoji
import fm.here.core.data.immutableListOf
import fm.here.design.components.Icon
import fm.here.design.components.SquishableRowScope
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.R
import fm.here.ui.features.room.Room
import fm.here.ui.features.room.canvas.state.rememberRoomViewportState

public object `ComposableSingletonsRoomBottomBarKt` {
    internal val reactionButtonsPreview: @Composable () -> Unit = {
        Row {
            // Both viewport rects are BpRect.Zero and the callback ignores every Room.Event, so
            // the buttons render with three sample emoji but are not wired to a real room.
            SquishableRowScope.ReactionButtons(
                rememberRoomViewportState(
                    BpRect.Zero,
                    BpRect.Zero,
                ),
                immutableListOf<Emoji>(Emoji("\uD83D\uDCA9"), Emoji("\u2935\uFE0F"), Emoji("\uD83D\uDEBD")),
                { _: Room.Event -> Unit },
            )
        }
    }

    internal val elementButtonsPreview: @Composable () -> Unit = {
        Row {
            // Passes BoardElementId.EMPTY with the fixed flags true, false, true; the no-op
            // handler drops every click.
            SquishableRowScope.ElementButtons(
                BoardElementId.EMPTY,
                true,
                false,
                true,
                { _: Room.Event -> Unit },
            )
        }
    }

    /**
     * Unlike the other lambdas, this one has a BoxScope receiver, so it can only be invoked inside
     * a Box content slot.
     */
    internal val feedIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            Icons.feed,
            contentDescription = null,
            tint = ColorPalette.herePurple,
        )
    }

    internal val deleteText: @Composable () -> Unit = {
        Text(text = "Delete")
    }

    /**
     * Passing null as contentDescription here and in the other icons makes accessibility services
     * treat them as decorative.
     */
    internal val downloadIcon: @Composable () -> Unit = {
        Icon(
            Icons.download,
            contentDescription = null,
            tint = ColorPalette.white,
        )
    }

    /**
     * stringResource resolves the label during composition, so it follows the current locale.
     */
    internal val saveText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.button_save))
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.delete,
            contentDescription = null,
            tint = ColorPalette.hereRed,
        )
    }
}
