/*
 * Keeps two shared composable lambdas. One is a preview that renders RemixButton with a no-op
 * callback. The other is row content made of a remix icon followed by a bold "Remix" label.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.theme.Icons

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletonsRemixButtonKt` {
    internal val remixButtonPreview: @Composable () -> Unit =
        composableLambdaInstance(-1822234804, false, @Composable {
            RemixButton({
                // no-op
            })
        }) as @Composable () -> Unit
    internal val remixButtonContent: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-1968984479, false, @Composable fun RowScope.() {
            Icon(Icons.remix, contentDescription = null)
            // The size is written in dp and converted to sp through the current density. Because
            // of this, the label stays at 14 dp whatever the user's font scale is.
            Text("Remix", fontSize = with(LocalDensity.current) {
                14.dp.toSp()
            }, fontWeight = FontWeight.W700)
        }) as @Composable RowScope.() -> Unit
}
