/*
 * Lays out a labelled toggle as one row: text that fills the free width, then a switch at the end.
 * The row keeps only the horizontal part of contentPadding, and the text takes the vertical part,
 * so vertical padding grows the text cell rather than the whole row.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.LocalTextStyle
import fm.here.design.theme.PreviewSurface

/**
 * A [Row] with a text and a switch.
 */
@Composable
public fun SwitchRow(
    text: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
    enabled: Boolean = true,
    textStyle: TextStyle = LocalTextStyle.current,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
) {
    // The 48dp minimum height keeps the row tall even when the text is one short line.
    Row(
        modifier = modifier
            .heightIn(min = 48.dp)
            .padding(contentPadding.take(PaddingValuesSides.Horizontal)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all the width left after the spacer and switch, so long text
        // stays within maxLines instead of pushing the switch out.
        Text(
            text = text,
            modifier = Modifier
                .weight(1f)
                .padding(contentPadding.take(PaddingValuesSides.Vertical)),
            maxLines = maxLines,
            style = textStyle,
        )
        Spacer(Modifier.size(8.dp))
        // enabled reaches only the switch, so the text looks the same when the row is disabled.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
        )
    }
}

@Preview(showBackground = true)
@Composable
public fun SwitchRowPreview() = PreviewSurface(padding = 8.dp) {
    // The no-op callback means tapping the switch in the preview never changes its checked state.
    SwitchRow(
        text = "Enabled",
        checked = true,
        onCheckedChange = {},
    )
}
