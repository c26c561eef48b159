/*
 * Shows a chat event line, with the actor's display name before the message text when a name is
 * given. The text is drawn at 80% opacity in a shared 14sp, weight-600 style. The font family
 * comes from the current LocalMessageDecorator's systemFont; with no decorator, null is passed to
 * FontOptions.getOrDefault.
 */
package fm.here.design.components.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.components.Text
import fm.here.design.theme.FontOptions
import fm.here.design.theme.PreviewSurface

/**
 * Built once at file level and shared by every system message, not rebuilt on each composition.
 */
private val SystemTextStyle = TextStyle(
    fontSize = 14.sp,
    fontWeight = FontWeight.W600,
)

@Composable
public fun ChatSystemMessage(
    message: String,
    displayName: String?,
    modifier: Modifier = Modifier,
) {
    Text(
        text = remember(displayName, message) {
            buildString {
                if (displayName != null) {
                    append(displayName).append(' ')
                }
                append(message)
            }
        },
        modifier = modifier.alpha(0.8f),
        fontFamily = FontOptions.getOrDefault(LocalMessageDecorator.current?.systemFont),
        style = SystemTextStyle,
    )
}

@Preview
@Composable
public fun ChatSystemMessagePreview() {
    PreviewSurface(padding = 8.dp) {
        ChatSystemMessage(
            message = "changed the name of the chat.",
            displayName = "Sam Sample",
        )
    }
}
