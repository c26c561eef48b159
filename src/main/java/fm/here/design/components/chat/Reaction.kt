/*
 * Models a chat reaction as an emoji, a remote image URL or an unknown kind, and draws it centred
 * in a box whose side comes from the incoming height constraint.
 */
package fm.here.design.components.chat

import android.net.Uri
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource

sealed interface Reaction {
    data class Emoji(val emoji:String): Reaction
    data class Custom(val imageUrl:String): Reaction
    data object Unknown: Reaction
}

/**
 * Draws [reaction] filling its bounds: the emoji as text, or the custom image; nothing for Unknown.
 */
@Composable
fun Reaction(
    reaction: Reaction,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        // A bounded height sets the side; otherwise it falls back to ReactionSize, so 24.dp gives
        // an 18.dp font through the 0.75 factor below.
        val side = if (constraints.hasBoundedHeight) maxHeight else ReactionSize
        // Emoji text is drawn at three quarters of the side, with overflow left visible.
        when (reaction) {
            is Reaction.Emoji -> Text(
                text = reaction.emoji,
                fontSize = with(LocalDensity.current) { (side * 0.75f).toSp() },
                maxLines = 1,
                overflow = TextOverflow.Visible,
            )
            is Reaction.Custom -> Image(
                source = MediaSource.Remote(Uri.parse(reaction.imageUrl), MediaSource.AssetType.ChatAsset),
                contentDescription = null,
                modifier = Modifier.size(side),
            )
            // Unknown leaves the box empty.
            Reaction.Unknown -> Unit
        }
    }
}
