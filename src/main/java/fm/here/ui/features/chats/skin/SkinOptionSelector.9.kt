package fm.here.ui.features.chats.skin

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import fm.here.design.components.Text

// Draws a small centred caption whose opacity drops when it is not selected.
@Composable
private fun ItemLabel(text: String, selected: Boolean, modifier: Modifier = Modifier) {
    // When selected, takeIf yields null and the elvis falls back to the caller's modifier, so the
    // label stays fully opaque; unselected labels render at 75%.
    Text(
        text = text,
        modifier = modifier.alpha(0.75f).takeIf { !selected } ?: modifier,
        fontSize = 12.sp,
        fontWeight = FontWeight.W600,
        textAlign = TextAlign.Center,
        maxLines = 1
    )
}
