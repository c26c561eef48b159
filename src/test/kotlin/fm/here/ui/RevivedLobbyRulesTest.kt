/*
 * Checks the rooms tab helpers. Rooms are ordered by how many people other than the current user
 * are present. A room tile shows its crew without the current user or repeats, and takes its
 * camera count from the call count. The friends who fly as boids are ordered online first and then
 * by name, with a cap on their number.
 */
package fm.here.ui

import fm.here.api.features.room.service.LocalRoomActivity
import fm.here.api.features.room.service.LocalRoomSummary
import fm.here.api.features.social.service.LocalFriend
import fm.here.api.features.social.service.LocalPerson
import fm.here.base.data.UserId
import fm.here.ui.features.welcome.byActivity
import fm.here.ui.features.welcome.forBoids
import fm.here.ui.features.welcome.revivedRoomTile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rooms tab: room order by presence, the tile's crew, and who flies in the friend boids. */
@RunWith(RobolectricTestRunner::class)
class RevivedLobbyRulesTest {
    private fun person(id: String, name: String? = null) = LocalPerson(id, name, null, null)

    @Test
    fun roomsWithPeopleComeFirstNotCountingMe() {
        val rooms = listOf(LocalRoomSummary("a"), LocalRoomSummary("b"), LocalRoomSummary("c"))
        val activity = mapOf(
            "a" to LocalRoomActivity("a", presentIds = listOf("me"), callCount = 3),
            "c" to LocalRoomActivity("c", presentIds = listOf("x", "y")),
            "b" to LocalRoomActivity("b", presentIds = listOf("x")),
        )
        // "a" only holds me, and a live call alone does not lift a room.
        assertEquals(listOf("c", "b", "a"), rooms.byActivity(activity, "me").map { it.id })
        // Without activity the order is kept.
        assertEquals(listOf("a", "b", "c"), rooms.byActivity(emptyMap(), "me").map { it.id })
    }

    @Test
    fun tileCrewLeavesOutMeAndRepeats() {
        val tile = revivedRoomTile(
            LocalRoomSummary("r", "Den", canManage = true),
            "Den",
            LocalRoomActivity("r", presentIds = listOf("me", "x", "x", "y"), callCount = 2),
            "me",
            mapOf("x" to person("x", "Xena")),
        )
        assertEquals(setOf(UserId("x"), UserId("y")), tile.present.toSet())
        assertEquals("Xena", tile.users[UserId("x")]?.displayName)
        // cameraCount is taken from the activity's callCount.
        assertEquals(2, tile.cameraCount)
        // canManage on the summary makes the user the owner.
        assertEquals(true, tile.userIsOwner)
        // No activity: nobody present and no call.
        val idle = revivedRoomTile(LocalRoomSummary("r"), "Untitled", null, "me", emptyMap())
        assertEquals(0, idle.present.size)
        assertEquals(0, idle.cameraCount)
    }

    @Test
    fun boidsPutOnlineFriendsFirstThenByNameAndCapAt24() {
        val friends = listOf(
            LocalFriend(person("1", "bob"), online = false),
            LocalFriend(person("2", "Alice"), online = false),
            LocalFriend(person("3", "zed"), online = true),
        )
        assertEquals(listOf("3", "2", "1"), friends.forBoids().map { it.person.id })
        // Zero-padded names such as f01 and f30 sort by name in the same order as the ids.
        val many = (1..30).map { LocalFriend(person("$it", "f%02d".format(it)), online = false) }
        // 30 friends are cut to 24.
        assertEquals(24, many.forBoids().size)
        // The first kept friend is f01, so the cap keeps the front of the sorted list.
        assertEquals("1", many.forBoids().first().person.id)
    }
}
