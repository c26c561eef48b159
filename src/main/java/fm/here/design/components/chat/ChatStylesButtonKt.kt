/*
 * Renders ChatStylesButton in three variants stacked 16dp apart for the design-time preview: the
 * empty style, the empty style with white content on a black background, and one whose colour
 * changes on each tap.
 */
package fm.here.design.components.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.MessageColor

@Composable
@Preview(showBackground = true)
fun ChatStylesButtonPreview() {
    // Held in remembered state so that assigning a new value recomposes the preview; it starts at
    // the first entry of MessageColor.all.
    var messageColor by remember { mutableStateOf(MessageColor.all.first()) }

    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        ChatStylesButton(
            style = MessageStyle.EMPTY,
            onClick = {}
        )

        ChatStylesButton(
            style = MessageStyle.EMPTY.copy(
                content = ColorPalette.white,
                background = ColorPalette.black
            ),
            onClick = {}
        )

        ChatStylesButton(
            style = MessageStyle.EMPTY.copy(messageColor),
            onClick = {
                messageColor = MessageColor.all.random()
            }
        )
    }
}
