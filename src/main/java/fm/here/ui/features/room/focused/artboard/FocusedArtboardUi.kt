package fm.here.ui.features.room.focused.artboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import fm.here.design.components.Icon
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.Images

import androidx.compose.foundation.layout.BoxScope

/**
 * Has a BoxScope receiver, so it can only be invoked from inside a Box content block.
 */
val BottomStartToolsUi: @Composable BoxScope.() -> Unit = {
    Icon(Icons.clear, null, tint = ColorPalette.darkPurple)
}
val BottomEndOptionsUi = @Composable {
    Row(
        modifier = Modifier.Companion,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        ToolButton(
            {},
            Images.pencil,
            false,
        )
        // Arrangement.Start adds no gap between children, so this Spacer alone separates the
        // pencil and eraser buttons.
        Spacer(modifier = Modifier.Companion.width(ButtonSpacing))
        ToolButton(
            {},
            Images.eraser,
            true,
        )
    }
}
