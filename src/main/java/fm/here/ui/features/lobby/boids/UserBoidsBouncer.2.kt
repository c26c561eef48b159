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

import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.delay

import kotlin.time.Duration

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
