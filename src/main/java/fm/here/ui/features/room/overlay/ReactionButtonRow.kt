/*
 * Shows a single ReactionButton for one fixed emoji in a top-aligned row.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import fm.here.core.data.Emoji

@Composable
fun ReactionButtonRow() {
	Row(
		horizontalArrangement = Arrangement.spacedBy(8.dp),
		verticalAlignment = Alignment.Top,
	) {
		// All three callbacks are empty; the directed-tick handler takes two arguments and ignores
		// both.
		ReactionButton(emoji = Emoji("💩"), onTap = {}, onSpamTick = {}, onDirectedTick = { _, _ -> })
	}
}
