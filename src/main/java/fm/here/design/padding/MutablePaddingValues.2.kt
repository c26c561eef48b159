package fm.here.design.padding

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

@Composable
public fun rememberMutablePaddingValues(): MutablePaddingValues {
    // Starts at zero on every side, and remember keeps this one instance across recompositions.
    return remember { MutablePaddingValues(PaddingValues(0.dp, 0.dp)) }
}
