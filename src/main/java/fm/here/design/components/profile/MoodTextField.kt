/*
 * A single-line, hoisted text field drawn as a rounded bubble. The caller owns the text: it passes
 * [value] in, gets edits through onValueChange, and the field shows only what comes back. One
 * TextStyle serves both the input and the "…" placeholder. The decoration box stacks the two,
 * centred, so the placeholder sits where the text will appear.
 */
package fm.here.design.components.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.FontOptions

/**
 * Kept at top level so the background and the border share one shape instance on every
 * composition.
 */
private val moodTextFieldShape = RoundedCornerShape(16.dp)

/**
 * Edits a mood inside a bubble like [MoodBubble]: one line in [font] and [textColor] on [colors];
 * the keyboard's Done key calls [onDone].
 */
@Composable
fun MoodTextField(
    value: String,
    onValueChange: (String) -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
    colors: Color = ColorPalette.hereBlue,
    textColor: Color = ColorPalette.white,
    font: String? = null,
    placeholderTextColor: Color = textColor.copy(alpha = 0.5f),
    borderColor: Color = Color.Transparent,
) {
    // The input and the placeholder share this style, so they have the same size, font and
    // centring. font goes to FontOptions.getOrDefault unchanged.
    val style = TextStyle(
        color = textColor,
        fontSize = 14.sp,
        fontFamily = FontOptions.getOrDefault(font),
        textAlign = TextAlign.Center,
    )
    // Background and border come before padding, so they cover the padded area. widthIn comes
    // after padding, so it limits the text area to 48–230 dp, and the bubble is 24 dp wider:
    // 72–254 dp.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .background(colors, moodTextFieldShape)
            .border(2.dp, borderColor, moodTextFieldShape)
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .widthIn(min = 48.dp, max = 230.dp),
        textStyle = style,
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        cursorBrush = SolidColor(textColor),
        decorationBox = { innerTextField ->
            Box(contentAlignment = Alignment.Center) {
                // The placeholder shows only while the text is empty, and it disappears with the
                // first character.
                if (value.isEmpty()) {
                    Text("…", color = placeholderTextColor, style = style)
                }
                // The inner field is placed after the placeholder, so it draws on top and keeps
                // the cursor.
                innerTextField()
            }
        },
    )
}
