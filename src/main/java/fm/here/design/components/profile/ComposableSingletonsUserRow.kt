/*
 * Previews UserRow with a sample name and username, a green 60dp avatar and an empty actions slot.
 * The avatar and actions are separate lambdas passed into the row.
 */
package fm.here.design.components.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fm.here.design.theme.ColorPalette

internal object `ComposableSingletonsUserRowKt` {
    internal val userRowPreview: @Composable () -> Unit = @Composable {
        // previewAvatar and noActions are read only when this lambda runs, after the object has
        // set all its properties.
        UserRow(
            displayName = "Jeeser MacBeeser",
            username = "jeeser",
            avatar = previewAvatar,
            actions = noActions
        )
    }

    internal val previewAvatar: @Composable () -> Unit = @Composable {
        UserAvatar(UserSummary.EMPTY.copy(
            displayName = "Jeeser MacBeeser",
            defaultColor = ColorPalette.hereGreen
        ), Modifier.size(60.dp))
    }

    /**
     * The RowScope receiver fits the row's actions slot, and the empty body adds no actions.
     */
    internal val noActions: @Composable RowScope.() -> Unit = @Composable {
    }
}
