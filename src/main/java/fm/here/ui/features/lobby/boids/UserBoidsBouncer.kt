package fm.here.ui.features.lobby.boids

import fm.here.base.data.UserId
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlin.time.Duration

/**
 * Controls the display visibility for a set of boid users.
 *
 * The aim is to avoid too much flickering (user visibility toggling on/off).
 */
interface UserBoidsBouncer {
    /**
     * Users to draw; false means the user is fading out.
     */
    val userIds: PersistentMap<UserId, Boolean>

    /**
     * Visibility changes are spaced by at least half of this.
     */
    val updateInterval: Duration

    /** Update the maximum number of visible boids. */
    fun update(maxVisibleBoids: Int)

    /** Update the set of users that may be made visible. */
    fun update(userIds: PersistentSet<UserId>)
}
