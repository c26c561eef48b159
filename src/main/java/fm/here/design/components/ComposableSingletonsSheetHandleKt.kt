package fm.here.design.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

public object `ComposableSingletonsSheetHandleKt` {
    /**
     * One shared instance; the 8dp padding applies on every side of the handle.
     */
    private val `lambda$1075194925`: @Composable () -> Unit = {
        SheetHandle(
            modifier = Modifier.padding(8.dp),
        )
    }

    public fun `getLambda$1075194925$design`(): @Composable () -> Unit {
        return `lambda$1075194925`
    }

}
