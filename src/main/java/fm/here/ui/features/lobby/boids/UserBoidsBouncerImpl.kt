package fm.here.ui.features.lobby.boids

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.toImmutableMap
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Controls the display visibility for a set of boid users.
 *
 * The aim is to avoid too much flickering (user visibility toggling on/off).
 */
@Stable
internal class UserBoidsBouncerImpl(
    private val clock: Clock = Clock.System,
) : UserBoidsBouncer {

    /** Number of concurrent visible boid users. */
    private var maxVisibleBoids: Int = 0

    /** The minimum time between visibility updates. */
    override val updateInterval: Duration = 1.seconds

    /** The map of visible (or fading-out) user ids. */
    private val userIdsState: MutableState<PersistentMap<UserId, Boolean>> =
        mutableStateOf(emptyImmutableMap())

    /** The map of visible (or fading-out) user ids. */
    override val userIds: PersistentMap<UserId, Boolean>
        get() = userIdsState.value

    /** Timestamp of the last visbility change. */
    private var lastChangedAt: Instant = Instant.DISTANT_PAST

    /** Map of user ids that are disappearing along with when they will be removed. */
    private val disappearing: MutableMap<UserId, Instant> = mutableMapOf()

    /** Set of ids that may be made visible. */
    private val invisible: MutableSet<UserId> = mutableSetOf()

    /**
     * Writing the snapshot state makes Compose readers of userIds recompose.
     */
    private fun setUserIds(map: PersistentMap<UserId, Boolean>) { userIdsState.value = map }

    override fun update(maxVisibleBoids: Int) {
        // A negative limit throws IllegalArgumentException; zero is allowed.
        require(maxVisibleBoids >= 0)
        this.maxVisibleBoids = maxVisibleBoids
    }

    override fun update(userIds: PersistentSet<UserId>) {
        // Read once so every deadline check in this call uses the same instant.
        val now = clock.now()
        // Start with the ones currently visible and remove any that are no longer in the user set.
        val visible = this.userIds.keys.toMutableSet()
            .also { it.retainAll(userIds) }
        // Remove disappearing ones that are no longer in the user set.
        disappearing.keys.retainAll(userIds)
        // Remove invisible ones that are no longer in the user set.
        invisible.retainAll(userIds)
        // Remove ones that have now disappeared.
        val disappeared = disappearing.filterValues { it < now }.keys
        // A fade-out ends once its deadline is strictly before now.
        visible.removeAll(disappeared)
        disappearing.keys.removeAll(disappeared)
        // Add the disappeared ones to the invisible set.
        invisible.addAll(disappeared.intersect(userIds))
        // Add the new ones to the invisible set.
        invisible.addAll(userIds - visible)
        // Apart from the first burst, at most one user is shown or faded per call.
        when {
            invisible.isEmpty() -> Unit // Visible ones are fine.
            visible.isEmpty() -> {
                // E.g. a max of 10 shows 8 at once; a max of 3 or less still shows 1.
                val limit = (maxVisibleBoids - 2).coerceAtLeast(1) // Max bursty boids at once.
                val userIdsAdded = invisible.take(limit).toSet()
                invisible -= userIdsAdded
                visible += userIdsAdded
                lastChangedAt = now
            }
            else -> {
                val timeSinceLastChange = now - lastChangedAt
                // Half the interval, 500 ms with the 1 s default, must pass between changes.
                if (timeSinceLastChange < updateInterval / 2) {
                    // Only do a fade out / fade in if sufficient time has passed.
                } else if (visible.size < maxVisibleBoids) {
                    // first() cannot throw because the when already ruled out an empty invisible
                    // set. Fading-out users still count toward the limit.
                    val userId = invisible.first()
                    invisible -= userId
                    visible += userId
                    lastChangedAt = now
                } else {
                    // At the limit, one visible user gets a fade-out deadline rather than being
                    // removed now.
                    val userId = visible.first()
                    disappearing[userId] = now + updateInterval
                    lastChangedAt = now
                }
            }
        }
        // false marks a user still drawn while fading out.
        val userIdsAndVisibility = visible.associateWith { it !in disappearing.keys }
        setUserIds(userIdsAndVisibility.toImmutableMap())
    }
}
