/*
 * Stores one preview lambda that shows SmallButton twice in a column spaced 8dp apart, first with
 * default colours and then with custom ones. The getter returns that lambda.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

public object `ComposableSingletonsSmallButtonKt` {
    private val smallButtonPreview: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            SmallButton(
                text = "Small button",
                { },
            )

            // Only color and contentColor change here, so the two buttons differ just in their
            // colouring: yellow background, red content.
            SmallButton(
                text = "Small button",
                { },
                color = Color.Yellow,
                contentColor = Color.Red,
            )
        }
    }

    public fun getSmallButtonPreview(): @Composable () -> Unit {
        return smallButtonPreview
    }
}
