/*
 * Defines a preview lambda that applies defaultBackground to a portrait 90×160 dp box and, below
 * it, a landscape 160×90 dp box, so the background shows at both aspect ratios.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletonsDefaultGradientBackgroundKt` {
  internal val defaultBackgroundPreview: @Composable () -> Unit = {
    Column {
        Box(
            Modifier
                .defaultBackground()
                .size(90.dp, 160.dp)
        )
        Row{
            // This 90 dp spacer pushes the landscape box right by the portrait box's width.
            Spacer(Modifier.size(90.dp))
            Box(
                Modifier
                    .defaultBackground()
                    .size(160.dp, 90.dp)
            )
        }
    }
  }
}
