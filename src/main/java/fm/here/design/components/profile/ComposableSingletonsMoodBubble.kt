/*
 * Previews MoodBubble three times, stacked in a Column, each under a text label. Every bubble uses
 * the same theme, a white primary background with emerald foreground. Only the mood text changes,
 * from one word to a sentence to several clauses, showing how the bubble handles growing text.
 */
package fm.here.design.components.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette

internal object `ComposableSingletonsMoodBubbleKt` {
    internal val moodBubblePreview: @Composable () -> Unit = @Composable {
        Column {
            Text("short")
            // copy keeps every other Mood and Theme field at its EMPTY value, so only text and
            // colors differ between the samples.
            MoodBubble(Mood.EMPTY.copy(
                text = "Moody",
                theme = Mood.Theme.EMPTY.copy(
                    colors = Mood.Theme.Colors(
                        primaryBackground = ColorPalette.white,
                        primaryForeground = ColorPalette.hereEmerald
                    )
                )
            ))
            Text("long")
            MoodBubble(Mood.EMPTY.copy(
                text = "Moody mood mood oh my goodness, this is a long mood.",
                theme = Mood.Theme.EMPTY.copy(
                    colors = Mood.Theme.Colors(
                        primaryBackground = ColorPalette.white,
                        primaryForeground = ColorPalette.hereEmerald
                    )
                )
            ))
            Text("long, multiline")
            // This is the only sample that passes maxLines, set to 10 so the longest text can wrap
            // across several lines.
            MoodBubble(Mood.EMPTY.copy(
                text = "Moody mood mood oh my goodness, this is a long mood, this is a long mood, this is a long mood.",
                theme = Mood.Theme.EMPTY.copy(
                    colors = Mood.Theme.Colors(
                        primaryBackground = ColorPalette.white,
                        primaryForeground = ColorPalette.hereEmerald
                    )
                )
            ), maxLines = 10)
        }
    }
}
