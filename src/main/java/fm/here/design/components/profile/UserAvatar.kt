/*
 * The caller's modifier sizes the outer Box. The inner Box only matches that size, so the image or
 * initials never change the avatar's dimensions. The status indicator and badge are aligned in the
 * outer Box after the inner one, so they draw on top and are not clipped by the avatar shape.
 */
package fm.here.design.components.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fm.here.design.components.Badge
import fm.here.design.components.InitialLetters
import fm.here.design.components.OnlineStatusIndicator
import fm.here.design.media.Image
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Shapes

/**
 * The user's avatar image clipped to [shape] over their colour (initials when there is no image),
 * ringed by a [borderWidth] border, with their online status at the bottom end and their unread
 * count at the top end.
 */
@Composable
fun UserAvatar(
    user: UserSummary,
    modifier: Modifier = Modifier,
    borderWidth: Dp = 0.dp,
    borderColor: Color = ColorPalette.white,
    shape: Shape = Shapes.Avatar.Circle,
) {
    Box(modifier) {
        // The clip comes before the background, so the colour follows the shape. When the user has
        // no defaultColor, the avatar falls back to herePurple.
        Box(
            modifier = Modifier
                .matchParentSize()
                .clip(shape)
                .background(user.defaultColor ?: ColorPalette.herePurple)
                .border(borderWidth, borderColor, shape),
            contentAlignment = Alignment.Center,
        ) {
            // Copied into a local val so the null check below smart-casts. A property read through
            // user cannot be smart-cast if it is declared in another module or is open.
            val avatar = user.avatar
            if (avatar != null) {
                Image(
                    source = avatar,
                    contentDescription = user.displayName,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // The initials come from displayName, then username, then an empty string.
                InitialLetters(
                    text = user.displayName ?: user.username.orEmpty(),
                    text2 = null,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
        // Drawn only when onlineStatus is set, at 30% of the avatar's width and height: a 40 dp
        // avatar gets a 12 dp indicator.
        user.onlineStatus?.let {
            OnlineStatusIndicator(
                onlineStatus = it,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .fillMaxWidth(0.3f)
                    .fillMaxHeight(0.3f),
            )
        }
        // Only a positive unreadCount shows a badge; zero or a negative value hides it.
        if (user.unreadCount > 0) {
            Badge(
                count = user.unreadCount,
                modifier = Modifier.align(Alignment.TopEnd),
            )
        }
    }
}
