/*
 * Checks the helpers that place a person relative to the current user and format the friends tab.
 * All of them work from one fixed friends snapshot. The profile type and request status resolve by
 * precedence when a person appears in more than one list. Friend cards put online friends first,
 * and the search state depends on the query length and the searching flag.
 */
package fm.here.ui

import fm.here.api.features.social.service.LocalFriend
import fm.here.api.features.social.service.LocalFriends
import fm.here.api.features.social.service.LocalPerson
import fm.here.core.features.social.RevivedFriendsManager
import fm.here.design.components.OnlineStatus
import fm.here.ui.features.friends.SentRequestStatus
import fm.here.ui.features.friends.search.FriendsSearch
import fm.here.ui.features.profile.Profile.State.ProfileType
import fm.here.ui.features.welcome.revivedFriendCards
import fm.here.ui.features.welcome.revivedProfileType
import fm.here.ui.features.welcome.revivedRequestStatus
import fm.here.ui.features.welcome.revivedSearchState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Friends tab and profiles: who counts as what, and how the lists are ordered. */
@RunWith(RobolectricTestRunner::class)
class RevivedFriendsRulesTest {
    /**
     * Only the id and the optional name matter here; the other two fields are null.
     */
    private fun person(id: String, name: String? = null) = LocalPerson(id, name, null, null)

    /**
     * f1 is both a friend and an outgoing request, which tests the precedence rules, and only f3
     * is online.
     */
    private val lists = LocalFriends(
        friends = listOf(LocalFriend(person("f1", "bob"), false), LocalFriend(person("f2", "Alice"), false), LocalFriend(person("f3", "zed"), true)),
        incoming = listOf(person("in")),
        outgoing = listOf(person("out"), person("f1")),
        hasMore = false,
    )

    @Test
    fun profileTypeChecksSelfThenFriendThenRequests() {
        // "me" is in none of the lists, so Self is decided by the id match alone.
        assertEquals(ProfileType.Self, revivedProfileType("me", "me", lists))
        // f1 is also in outgoing, and Friend wins over SentFriendRequest.
        assertEquals(ProfileType.Friend, revivedProfileType("f1", "me", lists))
        assertEquals(ProfileType.WantsToBeFriends, revivedProfileType("in", "me", lists))
        assertEquals(ProfileType.SentFriendRequest, revivedProfileType("out", "me", lists))
        assertEquals(ProfileType.Stranger, revivedProfileType("x", "me", lists))
        // Without lists, even a known friend is a Stranger.
        assertEquals(ProfileType.Stranger, revivedProfileType("f1", "me", null))
    }

    @Test
    fun requestStatusPrefersPendingThenFriendThenSent() {
        // A request in flight, in the pending set, wins over being a friend already.
        assertEquals(SentRequestStatus.Sending, revivedRequestStatus("f1", lists, setOf("f1")))
        assertEquals(SentRequestStatus.Friends, revivedRequestStatus("f1", lists, emptySet()))
        assertEquals(SentRequestStatus.Sent, revivedRequestStatus("out", lists, emptySet()))
        // Someone who is in no list and not pending has no status.
        assertEquals(null, revivedRequestStatus("x", lists, emptySet()))
    }

    @Test
    fun friendCardsPutOnlineFirstThenByName() {
        val cards = lists.revivedFriendCards()
        // The online f3 comes first, then Alice before bob by name.
        assertEquals(listOf("f3", "f2", "f1"), cards.map { it.id.token })
        assertEquals(OnlineStatus.Online, cards.first().onlineStatus)
    }

    @Test
    fun searchNeedsTwoCharactersAndShowsProgressFirst() {
        val state = RevivedFriendsManager.State()
        // " a " is three characters but one once trimmed, so no search state is shown.
        assertEquals(FriendsSearch.State.SearchState.Empty, revivedSearchState(state.copy(query = " a ")))
        // While the searching flag is set, progress shows even when results are already present.
        assertEquals(FriendsSearch.State.SearchState.InProgress("ab"), revivedSearchState(state.copy(query = "ab", searching = true, results = emptyList())))
        // Not searching with an empty results list counts as a finished search with nothing found.
        assertEquals(FriendsSearch.State.SearchState.Finished("ab"), revivedSearchState(state.copy(query = "ab", results = emptyList())))
    }
}
