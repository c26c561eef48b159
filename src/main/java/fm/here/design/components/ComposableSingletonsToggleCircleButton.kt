package fm.here.design.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons

internal object ComposableSingletonsToggleCircleButton {

    internal val toggleCircleButtonPreview: @Composable () -> Unit = {
        ToggleCircleButton(
            checked = true,
            onCheckedChange = {},
            content = cameraOffIcon
        )
    }

    /**
     * toggleCircleButtonPreview reads this only when it runs, not while the object initializes, so
     * declaring it afterwards does not yield null there.
     */
    internal val cameraOffIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            Icons.cameraOff,
            null,
            tint = ColorPalette.herePurple
        )
    }
}
