/*
 * Previews ChatText with inputs stacked 8dp apart: an empty string, plain text, a single emoji, a
 * repeated emoji, an emoji mixed with text, and a flag.
 */
package fm.here.design.components.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
@Preview(showBackground = true)
private fun ChatTextPreview() {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        ChatText(text = "")
        ChatText(text = "Chat text")
        ChatText(text = "💩")
        ChatText(text = "💩💩")
        ChatText(text = "💩 poop")
        // A flag emoji is two regional-indicator code points drawn as one glyph.
        ChatText(text = "🇲🇽")
    }
}
