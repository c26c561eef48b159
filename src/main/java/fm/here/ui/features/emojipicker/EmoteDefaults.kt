/*
 * Shared sizing and cell composables for the picker grid: the adaptive column rule, a header
 * label, and square cells that centre an emote image or an emoji glyph within the width the grid
 * gives them.
 */
package fm.here.ui.features.emojipicker

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.core.features.emoji.data.Emote
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.uicore.data.toDesign

object EmoteDefaults {
    val ContentPadding: PaddingValues = PaddingValues(16.dp)
    /**
     * Adaptive columns fit as many cells of at least 64dp as the width allows; for example, 328dp
     * of usable width gives five columns of about 65.6dp.
     */
    val Columns: GridCells.Adaptive = GridCells.Adaptive(64.dp)
}

@Composable
fun EmoteHeaderItem(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier
            .padding(16.dp)
            .alpha(0.75f),
        fontSize = 16.sp,
        fontWeight = FontWeight.W800,
    )
}

@Composable
fun EmoteItem(emote: Emote, modifier: Modifier = Modifier) {
    Box(modifier.aspectRatio(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
        // aspectRatio(1f) makes each cell as tall as its grid width, and the image stays 48dp and
        // centred whatever the column width.
        Image(emote.url.toDesign(MediaSource.AssetType.ChatAsset), null, modifier = Modifier.size(48.dp))
    }
}

@Composable
fun EmojiItem(emoji: String, modifier: Modifier = Modifier) {
    Box(modifier.aspectRatio(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Converting 48dp to sp keeps the glyph the same physical size regardless of the user's
        // font scale. Visible overflow and a single line keep a wide glyph from wrapping or being
        // clipped.
        Text(
            emoji,
            fontSize = with(LocalDensity.current) { 48.dp.toSp() },
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Visible,
            maxLines = 1,
        )
    }
}
