/*
 * A PaddingValues whose contents can be swapped at runtime. It hands every side query on to a
 * snapshot-backed state. The remember helper keeps a single instance per call site, starting at
 * zero.
 */
package fm.here.design.padding

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

class MutablePaddingValues(initialPaddingValues: PaddingValues) : PaddingValues {
    /**
     * Since state is backed by mutableStateOf, reads in the calculate methods are tracked by
     * Compose. Assigning a new value makes those readers update.
     */
    var state: PaddingValues by mutableStateOf(initialPaddingValues)

    override fun calculateBottomPadding(): Dp = state.calculateBottomPadding()

    override fun calculateLeftPadding(layoutDirection: LayoutDirection): Dp =
        state.calculateLeftPadding(layoutDirection)

    override fun calculateRightPadding(layoutDirection: LayoutDirection): Dp =
        state.calculateRightPadding(layoutDirection)

    override fun calculateTopPadding(): Dp = state.calculateTopPadding()

    override fun toString(): String =
        toStringHelper("MutablePaddingValues", this)
}

@Composable
public fun rememberMutablePaddingValues(): MutablePaddingValues {
    // Remembered, so the same instance, and whatever was written to it, outlives recomposition.
    return remember { MutablePaddingValues(PaddingValues(0.dp, 0.dp)) }
}
