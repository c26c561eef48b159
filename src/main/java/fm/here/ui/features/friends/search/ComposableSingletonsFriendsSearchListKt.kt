/*
 * Holds shared composable lambdas for the friends search list: a lazy-list header item and a
 * preview that renders a finished search. Both are stored as fields, so each call site reuses the
 * same lambda instance. The preview builds its own state and placeholder results, then passes them
 * straight to FriendsSearchList.
 */
package fm.here.ui.features.friends.search

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.toImmutableList
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.friends.SuggestionHeader
import fm.here.ui.features.friends.data.SuggestedFriend

/**
 * The header uses animateItem with both fade specs null, so it animates placement but never fades.
 */
object ComposableSingletonsFriendsSearchListKt {
    // SuggestionHeader item
    internal val suggestionHeaderItem: @Composable LazyItemScope.() -> Unit = {
        SuggestionHeader(
            modifier = Modifier.fillParentMaxWidth().animateItem(fadeInSpec = null, fadeOutSpec = null),
        )
    }

    // Preview content: a finished search with five placeholder users
    internal val finishedSearchPreview: @Composable () -> Unit = {
        val state: FriendsSearch.State.SearchState = FriendsSearch.State.SearchState.Finished("test")
        val results = listOf(1, 2, 3, 4, 5).map {
            // Only the id and names differ from UserSummary.EMPTY, so each row keeps a distinct
            // id; for 3 this gives id "3", username "user3", "Preview User 3".
            UserSummary.EMPTY.copy(
                id = UserId(it.toString()),
                username = "user$it",
                displayName = "Preview User $it",
            )
        }.toImmutableList()
        FriendsSearchList(
            state,
            remember { { _: UserId -> } },
            remember { { _: UserId -> } },
            remember { { _: UserId -> } },
            remember { {} },
            results,
            emptyImmutableMap(),
            emptyImmutableList<SuggestedFriend>(),
            PaddingValues(),
        )
    }
}
