/*
 * Checks friend-list sorting through FriendsPresenter.FRIEND_COMPARATOR, then renders
 * FriendAddButton and SuggestionRow under Robolectric. Status and source are held in
 * mutableStateOf. Changing them between assertions recomposes the same node tree, so one test can
 * step through several labels. Click callbacks append a marker string so the order of clicks can
 * be checked.
 */
package fm.here.ui.friends

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import fm.here.base.data.UserId
import fm.here.core.features.friends.data.SuggestionSource
import fm.here.design.components.OnlineStatus
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.friends.FriendAddButton
import fm.here.ui.features.friends.FriendsPresenter
import fm.here.ui.features.friends.SentRequestStatus
import fm.here.ui.features.friends.SuggestionRow
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Friends, search and suggestions: list order, the add button and why a user is suggested. */
@RunWith(RobolectricTestRunner::class)
class FriendsRulesTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Builds a user from UserSummary.EMPTY, setting only the id, display name, username and online
     * status.
     */
    private fun user(id: String, name: String?, username: String?, status: OnlineStatus?) =
        UserSummary.EMPTY.copy(id = UserId(id), displayName = name, username = username, onlineStatus = status)

    @Test
    fun friendsAreSortedByStatusThenByNameIgnoringCase() {
        // Worked order: adam and Bea are both Online, and "adam" comes before "Bea" ignoring case.
        // So 3 comes before 2, then Carl (Idle, 4), then zed (Offline, 1).
        val friends = listOf(
            user("1", "zed", null, OnlineStatus.Offline),
            user("2", null, "Bea", OnlineStatus.Online),
            user("3", "adam", null, OnlineStatus.Online),
            user("4", "Carl", null, OnlineStatus.Idle),
        )
        // Online before idle before offline; a missing name falls back to the username.
        assertEquals(listOf("3", "2", "4", "1"), friends.sortedWith(FriendsPresenter.FRIEND_COMPARATOR).map { it.id.token })
    }

    @Test
    fun theAddButtonRetriesAfterAFailureAndSaysHelloToFriends() {
        // Starts as Failed so the first click tests the retry path.
        val status = mutableStateOf<SentRequestStatus?>(SentRequestStatus.Failed)
        val clicks = mutableListOf<String>()
        // The first lambda is the add action and the second is the message action. status.value is
        // read inside setContent so later writes recompose the button.
        compose.setContent { PreviewSurface { FriendAddButton({ clicks += "add" }, { clicks += "message" }, status.value) } }
        // A failed request shows ADD again and clicking it calls the add lambda.
        compose.onNodeWithText("ADD").performClick()
        status.value = SentRequestStatus.Friends
        // Once they are friends, the label becomes HELLO! and the click goes to the message
        // lambda.
        compose.onNodeWithText("HELLO!").performClick()
        assertEquals(listOf("add", "message"), clicks)
        // A sent request cannot be sent again.
        status.value = SentRequestStatus.Sent
        compose.onNodeWithText("SENT!").assertIsNotEnabled()
    }

    @Test
    fun aSuggestionSaysWhereTheUserWasFound() {
        // Held as state so the row recomposes when the source changes below.
        val source = mutableStateOf(SuggestionSource.CommonRoom)
        compose.setContent {
            // Only the user and the source matter here. The remaining arguments are a null and
            // three no-op lambdas.
            PreviewSurface { SuggestionRow(user("1", "Ann", "ann", null), source.value, null, {}, {}, {}) }
        }
        compose.onNodeWithText("In a room with you").assertExists()
        source.value = SuggestionSource.MutualFriend
        compose.onNodeWithText("Mutual friend").assertExists()
    }
}
