/*
 * Draws a mood board element inside MoodElementScope: the creator's avatar stacked above a mood
 * bubble, centred and sized through ScaleToMoodSizeModifier. Over its top edge sits a remix
 * button. That button fades in and out, turned by the element's rotation, following whether the
 * selection highlights this element.
 */
package fm.here.ui.features.room.canvas.elements

import fm.here.design.components.profile.UserSummary
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import fm.here.core.features.board.data.BoardElement
import fm.here.design.components.AnimatedOnTopLayer
import fm.here.design.components.profile.MoodBubble
import fm.here.design.components.profile.UserAvatar
import fm.here.uicore.data.toDesign

@Composable
internal fun MoodElementScope.MoodElementContent(
    element: BoardElement.Mood,
    modifier: Modifier = Modifier
) = Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(ScaleToMoodSizeModifier),
        contentAlignment = Alignment.Center
    ) {
        // The negative spacing pulls the bubble 8dp up so it overlaps the bottom of the avatar.
        Column(
            verticalArrangement = Arrangement.spacedBy((-8).dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // When the element has no creator, the avatar is given the empty user.
            val user = element.createdBy?.let { getUser(it) } ?: UserSummary.EMPTY
            val mood = element.mood

            UserAvatar(
                user = user,
                modifier = Modifier.size(96.dp),
                4.dp
            )

            MoodBubble(
                mood = mood.toDesign(),
                fontSize = with(LocalDensity.current) { 16.dp.toSp() }
            )
        }
    }

    // The remix control is only shown while the element is highlighted
    val showControls by remember { derivedStateOf { selection.isHighlighted(element.id) } }

    AnimatedOnTopLayer(
        visible = showControls,
        modifier = Modifier.align(Alignment.TopCenter)
    ) {
        // The visible lambda passes the layer's state through unchanged, so the button fades
        // exactly when showControls changes.
        this.AnimatedVisibility(
            visible = { visible -> visible },
            modifier = Modifier.rotate(element.rotation.degrees),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            RemixButton(onClick = { remixElement(element.id) })
        }
    }
}
