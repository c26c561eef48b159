/*
 * Lays out one row with a text label that takes the free width on the left and caller-supplied
 * actions on the right, at least 48dp tall and centred vertically. A preview shows it with two
 * lines of text and one icon action.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface

/**
 * Horizontal content padding is applied to the row, vertical content padding only to the text,
 * so the actions can use the full row height.
 */
@Composable
fun ActionRow(
    text: String,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
    contentPadding: PaddingValues = PaddingValues(start = 16.dp,
        top = 8.dp, end = 8.dp, bottom = 8.dp),
    actions: @Composable RowScope.() -> Unit,
) {
    // The 48dp minimum keeps single-line rows at a steady height, while taller text can still grow
    // the row.
    Row(
        modifier = modifier
            .heightIn(min = 48.dp)
            .padding(contentPadding.take(PaddingValuesSides.Horizontal)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text whatever width is left after the spacer and actions are
        // measured, so long text wraps or stops at maxLines instead of pushing the actions out.
        Text(
            text = text,
            modifier = Modifier
                .weight(1f)
                .padding(contentPadding.take(PaddingValuesSides.Vertical)),
            maxLines = maxLines,
        )
        // A fixed 8dp gap keeps the text from touching the first action.
        Spacer(modifier = Modifier.size(8.dp))
        // The actions run in this Row's own scope, so they can use RowScope modifiers such as
        // weight or align.
        actions.invoke(this)
    }
}

@Preview
@Composable
fun ActionRowPreview() = PreviewSurface(padding = 8.dp) {
    // maxLines = 2 lets both newline-separated lines of the text show.
    ActionRow(
        text = "Body\ntext",
        maxLines = 2,
    ) {
        Icon(Icons.moreVert, contentDescription = "More")
    }
}
