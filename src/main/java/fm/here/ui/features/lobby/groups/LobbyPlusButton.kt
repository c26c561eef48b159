/*
 * Renders a vertical speed dial of round colored action buttons that grow and fade in or out
 * together, driven by a caller-owned Boolean transition where true means open. The caller owns the
 * open state and passes in the close action, so this composable only reads the transition and
 * reports taps. One spring-animated scale value drives the alpha and size of every button. The two
 * friend-related actions appear only when the user has friends. A private helper draws each
 * button, and a preview wires all callbacks to a local transition state.
 */
package fm.here.ui.features.lobby.groups

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import fm.here.design.components.CircleButton
import fm.here.design.components.Icon
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface

/**
 * Diameter of every dial button; the icon inside is drawn at half this, 32.dp.
 */
private val ButtonSize = 64.dp

@Composable
fun LobbyPlusButton(
    transition: Transition<Boolean>,
    hide: () -> Unit,
    hasFriends: Boolean,
    onPaletteClick: () -> Unit,
    onNewMessageClick: () -> Unit,
    onAddFriendClick: () -> Unit,
    onCallFriendClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Animates from 0 when closed to 1 when open; the damping ratio below 1 lets the value briefly
    // overshoot 1.0 before settling, so buttons pop slightly past full size.
    val scale by transition.animateFloat(
        transitionSpec = { spring(dampingRatio = 0.75f, stiffness = 400f) },
        label = "scale",
    ) { isOpen ->
        if (isOpen) 1.0f else 0.0f
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
        // While the dial is opening or open, a tap on the column closes it.
        modifier = if (transition.targetState) {
            modifier
                .padding(bottom = 32.dp)
                .pointerInput(Unit) {
                    // Listens over the whole column bounds, including the 16.dp gaps between
                    // buttons.
                    detectTapGestures {
                        hide.invoke()
                    }
                }
        } else {
            modifier
                .padding(bottom = 32.dp)
        }
    ) {
        // Buttons stack top to bottom: palette, add friend, then the two friend-only actions.
        DialButton(
            icon = Icons.palette,
            color = ColorPalette.hereBrightPurple,
            onClick = onPaletteClick,
            modifier = Modifier.graphicsLayer {
                // graphicsLayer changes only drawing, so each button keeps its full layout slot
                // even at scale 0 and the column height stays the same while hidden.
                alpha = scale
                scaleX = scale
                scaleY = scale
            },
        )

        DialButton(
            icon = Icons.addFriend,
            color = ColorPalette.hereBrightBlue,
            onClick = onAddFriendClick,
            modifier = Modifier.graphicsLayer {
                alpha = scale
                scaleX = scale
                scaleY = scale
            },
        )

        // With no friends the column holds two buttons instead of four.
        if (hasFriends) {
            DialButton(
                icon = Icons.newDm,
                color = ColorPalette.hereBrightMagenta,
                onClick = onNewMessageClick,
                modifier = Modifier.graphicsLayer {
                    alpha = scale
                    scaleX = scale
                    scaleY = scale
                },
            )

            DialButton(
                icon = Icons.callToRoom,
                color = ColorPalette.hereBrightYellow,
                onClick = onCallFriendClick,
                modifier = Modifier.graphicsLayer {
                    alpha = scale
                    scaleX = scale
                    scaleY = scale
                },
            )
        }
    }
}

@Composable
private fun DialButton(
    icon: Painter,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Black content color reaches anything inside CircleButton that reads LocalContentColor; the
    // icon below also sets a black tint explicitly.
    CompositionLocalProvider(LocalContentColor provides ColorPalette.black) {
        CircleButton(
            onClick = onClick,
            modifier = modifier.border(
                width = 4.dp,
                color = ColorPalette.black,
                shape = CircleShape
            ),
            backgroundColor = color,
            size = ButtonSize
        ) {
            Icon(
                painter = icon,
                contentDescription = null,
                modifier = Modifier.size(ButtonSize / 2),
                tint = ColorPalette.black
            )
        }
    }
}

@Composable
private fun LobbyDialButtonPreview() {
    // Starts already open, so the preview shows the dial without an entry animation.
    val isOpen = remember { MutableTransitionState(true) }
    PreviewSurface {
        val transition = updateTransition(isOpen)
        LobbyPlusButton(
            transition = transition,
            hide = {
                isOpen.targetState = !isOpen.currentState
            },
            hasFriends = true,
            onAddFriendClick = {
                isOpen.targetState = false
            },
            onCallFriendClick = {
                isOpen.targetState = false
            },
            onPaletteClick = {
                isOpen.targetState = false
            },
            onNewMessageClick = {
                isOpen.targetState = false
            },
        )
    }
}
