/*
 * Stores one preview lambda that draws SheetHandle with 8dp of padding around it; the getter
 * returns that same stored instance on each call.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

public object `ComposableSingletonsSheetHandleKt` {
    private val sheetHandlePreview: @Composable () -> Unit = {
        SheetHandle(
            modifier = Modifier.padding(8.dp),
        )
    }

    public fun getSheetHandlePreview(): @Composable () -> Unit {
        return sheetHandlePreview
    }

}
