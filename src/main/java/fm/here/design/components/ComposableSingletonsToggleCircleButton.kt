package fm.here.design.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons

internal object ComposableSingletonsToggleCircleButton {

    internal val lambda1078541343: @Composable () -> Unit = {
        ToggleCircleButton(
            checked = true,
            onCheckedChange = {},
            content = lambdaNeg678939427
        )
    }

    /**
     * lambda1078541343 reads this only when it runs, not while the object initializes, so
     * declaring it afterwards does not yield null there.
     */
    internal val lambdaNeg678939427: @Composable BoxScope.() -> Unit = {
        Icon(
            Icons.cameraOff,
            null,
            tint = ColorPalette.herePurple
        )
    }
}
