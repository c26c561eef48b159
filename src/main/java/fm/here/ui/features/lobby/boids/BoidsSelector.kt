/*
 * Renders a horizontally scrolling row of pill buttons that lets the lobby switch between a
 * Friends view and an optional Suggested view. BoidSelector holds no selection of its own. It
 * draws the buttons from the state it is given and reports taps through onSelection, so the caller
 * must pass the chosen value back in before anything changes. Each button is a BoidSelectorButton,
 * whose background pulses while it is selected and enabled.
 */
package fm.here.ui.features.lobby.boids

import androidx.compose.animation.animateColor
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.design.components.AnimatedBadge
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.ui.R

/**
 * Friends is always shown, but Suggested appears only when hasSuggested is true. If a caller holds
 * Suggested while hasSuggested is false, no button is selected.
 */
@Composable
fun BoidSelector(
    state: BoidSelectorState,
    onSelection: (BoidSelectorState) -> Unit,
    hasSuggested: Boolean,
    friendsBadgeCount: Int,
    modifier: Modifier = Modifier,
) {
    // The scroll effect and the Row's horizontalScroll share this state, so the effect moves the
    // same content the user scrolls.
    val scrollState = rememberScrollState()

    // Keep the selected button in view when the selection changes
    LaunchedEffect(state) {
        // Friends is the first child, so offset 0 brings it into view. Suggested is last, so
        // maxValue scrolls to the end. The effect runs on first composition and restarts on each
        // state change.
        scrollState.animateScrollTo(
            when (state) {
                BoidSelectorState.Friends -> 0
                BoidSelectorState.Suggested -> scrollState.maxValue
            }
        )
    }

    Row(
        modifier = modifier
            .animateContentSize()
            .selectableGroup()
            .horizontalScroll(scrollState),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        BoidSelectorButton(
            icon = Icons.friends,
            text = stringResource(R.string.lobby_boids_friends_button),
            selected = state == BoidSelectorState.Friends,
            enabled = true,
            badgeCount = friendsBadgeCount,
            onClick = {
                onSelection(BoidSelectorState.Friends)
            }
        )

        if (hasSuggested) {
            BoidSelectorButton(
                icon = Icons.addFriend,
                text = stringResource(R.string.lobby_boids_suggested_button),
                selected = state == BoidSelectorState.Suggested,
                enabled = true,
                badgeCount = 0,
                onClick = {
                    onSelection(BoidSelectorState.Suggested)
                }
            )
        }
    }
}

@Composable
internal fun BoidSelectorButton(
    icon: Painter,
    text: String,
    selected: Boolean,
    enabled: Boolean,
    badgeCount: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Selectable and indication share this source, so the press effect drawn by indication follows
    // the presses that selectable receives.
    val interactionSource = remember { MutableInteractionSource() }
    // The infinite transition is composed only in this branch. Deselecting drops it, and
    // reselecting restarts the pulse from faintWhite. The color eases to halfWhite over 1000 ms
    // and back again, a full cycle of 2000 ms.
    val background = if (selected && enabled) {
        val transition = rememberInfiniteTransition(label = "boid selector button")
        val backgroundAlpha by transition.animateColor(
            initialValue = ColorPalette.faintWhite,
            targetValue = ColorPalette.halfWhite,
            animationSpec = infiniteRepeatable(
                animation = tween(1000),
                repeatMode = RepeatMode.Reverse
            ),
            label = "background"
        )
        backgroundAlpha
    } else {
        Color.Transparent
    }

    // Modifier order matters here. Selectable comes before background and clip, so the whole area
    // of at least 48 by 48 dp takes taps. Selectable draws no indication itself. Indication is
    // applied after clip, so the pressed effect is cut to the pill shape rather than the
    // rectangle.
    Row(
        modifier = modifier
            .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
            .selectable(
                selected = selected,
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
            .background(
                background,
                Shapes.pill
            )
            .clip(Shapes.pill)
            .indication(interactionSource, LocalIndication.current)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            icon,
            null,
            modifier = Modifier
                .height(20.dp)
        )
        Text(
            text,
            modifier = Modifier.padding(horizontal = 4.dp),
            fontSize = 12.sp,
            fontWeight = FontWeight.W700,
            maxLines = 1,
        )
        // The Suggested button always passes 0 here. Only the Friends button forwards a count
        // supplied by the caller.
        AnimatedBadge(
            badgeCount,
            fontSize = 12.sp,
        )
    }
}

@Preview
@Composable
fun BoidSelectorPreview() = PreviewSurface {
    // Keeps the selection in local state and writes it back from onSelection, the same round trip
    // a real caller must provide.
    var selector by remember { mutableStateOf(BoidSelectorState.Friends) }

    BoidSelector(
        selector,
        hasSuggested = true,
        friendsBadgeCount = 0,
        onSelection = { selector = it }
    )
}

@Preview
@Composable
fun BoidSelectorButtonPreview() = PreviewSurface {
    // Shows the selected, pulsing look with a badge count of 10.
    BoidSelectorButton(
        icon = Icons.friends,
        text = stringResource(R.string.lobby_boids_friends_button),
        selected = true,
        enabled = true,
        badgeCount = 10,
        onClick = {},
    )
}
