/*
 * Keeps a preview lambda that renders the search content in its empty state.
 */
package fm.here.ui.features.friends.search

import androidx.compose.runtime.Composable

object ComposableSingletonsFriendsSearchUiKt {
    internal val emptyPreview: @Composable () -> Unit = {
        FriendsSearchContent(FriendsSearch.State.EMPTY)
    }
}
