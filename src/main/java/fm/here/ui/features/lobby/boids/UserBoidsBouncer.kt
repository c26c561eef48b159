package fm.here.ui.features.lobby.boids

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalInspectionMode
import com.slack.circuit.retained.rememberRetained
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.toImmutableMap
import kotlin.time.Duration
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.delay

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

@Composable
internal fun rememberUserBoidsBouncer(userIds: PersistentSet<UserId>): UserBoidsBouncer {
    // Previews get a bouncer with no refresh loop, so nothing keeps running in inspection mode.
    val bouncer = if (LocalInspectionMode.current) {
        remember { UserBoidsBouncerNoop() }
    } else {
        rememberRetained { UserBoidsBouncerImpl() }.apply {
            // Keyed on userIds, so a new set cancels this loop and restarts it with a full delay.
            LaunchedEffect(userIds) {
                while (true) {
                    delay(updateInterval)
                    update(userIds)
                }
            }
        }
    }
    // Runs on every recomposition, so a changed set takes effect at once rather than after the
    // next tick.
    bouncer.update(userIds)
    return bouncer
}

// Used in inspection mode: every user is visible and nothing is ever refreshed.
private class UserBoidsBouncerNoop : UserBoidsBouncer {

    override val updateInterval: Duration = Duration.INFINITE

    override var userIds: PersistentMap<UserId, Boolean> by mutableStateOf(emptyImmutableMap())
        private set

    override fun update(maxVisibleBoids: Int) {}

    override fun update(userIds: PersistentSet<UserId>) {
        this.userIds = userIds.associateWith { true }.toImmutableMap()
    }
}
