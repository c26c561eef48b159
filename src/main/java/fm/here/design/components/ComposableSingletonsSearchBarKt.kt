/*
 * Holds one preview lambda that draws SearchBar with an empty query callback; the getter returns
 * that same stored instance.
 */
package fm.here.design.components

import androidx.compose.runtime.Composable

public object `ComposableSingletonsSearchBarKt` {
    private val searchBarPreview: @Composable () -> Unit = {
        SearchBar(
            onQueryChanged = { },
        )
    }

    public fun getSearchBarPreview(): @Composable () -> Unit {
        return searchBarPreview
    }

}
