package fm.here.design.components

import androidx.compose.runtime.Composable

public object `ComposableSingletonsSearchBarKt` {
    /**
     * Stored once, so every caller gets the same instance; typed text is discarded.
     */
    private val `lambda$520018725`: @Composable () -> Unit = {
        SearchBar(
            onQueryChanged = { },
        )
    }

    public fun `getLambda$520018725$design`(): @Composable () -> Unit {
        return `lambda$520018725`
    }

}
