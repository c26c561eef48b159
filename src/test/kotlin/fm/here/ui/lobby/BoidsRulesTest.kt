package fm.here.ui.lobby

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import fm.here.base.data.UserId
import fm.here.ui.features.lobby.boids.UserBoidsBouncer
import fm.here.ui.features.lobby.boids.UserBoidsBouncerImpl
import fm.here.ui.features.lobby.boids.UserBoidsState
import fm.here.ui.features.lobby.boids.boid.BoidSimulator
import fm.here.ui.features.lobby.boids.boid.BoundsRule
import fm.here.ui.features.lobby.boids.boid.GravityRule
import fm.here.ui.features.lobby.boids.boid.KeepDistanceRule
import fm.here.ui.features.lobby.boids.boid.MoveToCenterRule
import fm.here.ui.features.lobby.boids.boid.Vector3d
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * The lobby boids: how the rules move a boid, and which users the bouncer lets fly. Run under
 * Robolectric because kotlin.random reads android.os.Build, which fails outside the sandbox.
 */
@RunWith(RobolectricTestRunner::class)
class BoidsRulesTest {
    private data class Boid(
        override val id: String,
        override val center: Vector3d,
        override val velocity: Vector3d = Vector3d.Zero,
        override val radius: Dp = 10.dp,
        override val weight: Float = 1f,
    ) : BoidSimulator.Boid<String>

    private class Sim(override val bounds: Vector3d, vararg boids: Boid) : BoidSimulator.Simulation<String, Boid> {
        override val boids: PersistentMap<String, Boid> = boids.associateBy { it.id }.toPersistentMap()
    }

    private fun v(x: Float, y: Float, z: Float = 0f) = Vector3d(x.dp, y.dp, z.dp)

    private fun assertVector(expected: Vector3d, actual: Vector3d) {
        assertEquals(expected.x.value, actual.x.value, 1e-3f)
        assertEquals(expected.y.value, actual.y.value, 1e-3f)
        assertEquals(expected.z.value, actual.z.value, 1e-3f)
    }

    @Test
    fun eachRulePushesTheWayItShould() {
        val sim = Sim(v(400f, 400f, 100f))
        // 1% of the way to the middle of the bounds.
        assertVector(v(2f, 0f, 0f), MoveToCenterRule<String, Boid, Sim>()(sim, persistentMapOf(), Boid("a", v(0f, 200f, 50f))))
        // Only the neighbour closer than both radii plus 16dp pushes, away from itself.
        val a = Boid("a", v(100f, 100f))
        val others = persistentMapOf("b" to Boid("b", v(120f, 100f)), "c" to Boid("c", v(200f, 100f)))
        assertVector(v(-20f, 0f), KeepDistanceRule<String, Boid, Sim>()(sim, others, a))
        // The whole boid stays inside: its centre is kept radius away from every edge.
        val small = Sim(v(100f, 100f, 100f))
        assertVector(v(6f, -5f, 0f), BoundsRule<String, Boid, Sim>()(small, persistentMapOf(), Boid("a", v(4f, 95f, 50f))))
        // x and z are mirrored, x and y follow the weight.
        val gravity = object : State<Vector3d> { override val value = v(1f, 1f, 1f) }
        assertVector(v(-4f, 2f, -2f), GravityRule<String, Boid, Sim>(gravity)(sim, persistentMapOf(), Boid("a", v(0f, 0f), weight = 0.5f)))
    }

    @Test
    fun theSimulatorSumsTheRulesLeavesTheBoidOutAndCapsTheSpeed() {
        val a = Boid("a", v(100f, 100f), velocity = v(10f, 0f))
        val sim = Sim(v(200f, 200f, 0f), a)
        val rules = persistentListOf(KeepDistanceRule<String, Boid, Sim>(), MoveToCenterRule())
        // The boid is alone (its own entry does not count as too close) and already centred.
        assertVector(v(10f, 0f), BoidSimulator(sim, rules).newVelocityFor(a))
        // (300, 400) is 500 long, so the 128 limit scales it to (76.8, 102.4).
        val fast = a.copy(velocity = v(300f, 400f))
        assertVector(v(76.8f, 102.4f), BoidSimulator(Sim(v(200f, 200f, 0f), fast), rules).newVelocityFor(fast))
    }

    private class FakeClock(var now: Instant) : Clock {
        override fun now() = now
    }

    @Test
    fun theBouncerShowsABurstThenOneChangeAtATime() {
        val clock = FakeClock(Instant.fromEpochSeconds(1000))
        val bouncer = UserBoidsBouncerImpl(clock)
        val users = (1..6).map { UserId("$it") }.toSet().let { persistentSetOf<UserId>().addAll(it) }
        bouncer.update(maxVisibleBoids = 4)
        // The first burst shows the limit less two.
        bouncer.update(users)
        assertEquals(2, bouncer.userIds.size)
        // Changes are at least half the 1 s interval apart.
        clock.now += 100.milliseconds
        bouncer.update(users)
        assertEquals(2, bouncer.userIds.size)
        clock.now += 500.milliseconds
        bouncer.update(users)
        clock.now += 500.milliseconds
        bouncer.update(users)
        assertEquals(4, bouncer.userIds.size)
        // At the limit one user starts fading out: still drawn, marked false.
        clock.now += 500.milliseconds
        bouncer.update(users)
        assertEquals(listOf(false, true, true, true), bouncer.userIds.values.sorted())
        // Once the fade is over that user makes room for the next one.
        clock.now += 1.seconds + 1.milliseconds
        bouncer.update(users)
        assertEquals(listOf(true, true, true, true), bouncer.userIds.values.toList())
        // A user who leaves the set is gone at once.
        val left = bouncer.userIds.keys.first()
        bouncer.update(users.remove(left))
        assertEquals(false, left in bouncer.userIds)
    }

    private class FixedBouncer(override var userIds: PersistentMap<UserId, Boolean>) : UserBoidsBouncer {
        var maxVisible = -1
        override val updateInterval: Duration = 1.seconds
        override fun update(maxVisibleBoids: Int) { maxVisible = maxVisibleBoids }
        override fun update(userIds: PersistentSet<UserId>) = Unit
    }

    @Test
    fun theStateFliesOneBoidPerLetThroughUserAndFitsTheCanvas() {
        val a = UserId("a")
        val b = UserId("b")
        val bouncer = FixedBouncer(persistentMapOf(a to true, b to false))
        val state = UserBoidsState(bouncer, Random(1), v(200f, 100f, 100f))
        state.update()
        assertEquals(setOf(a, b), state.boids.keys)
        // A fading user hides avatar and mood.
        assertEquals(false, state.boids.getValue(b).showAvatar)
        assertEquals(true, state.boids.getValue(a).showMood)
        val boidA = state.boids.getValue(a)
        bouncer.userIds = persistentMapOf(a to true)
        state.update()
        // The boid that stays keeps its place; the other leaves.
        assertEquals(setOf(a), state.boids.keys)
        assertEquals(boidA, state.boids.getValue(a))
        // 18dp boids with a 16dp gap take 52dp cells: 3 by 1 fit in 200 x 100.
        state.updateBounds(DpSize(200.dp, 100.dp))
        assertEquals(3, bouncer.maxVisible)
    }
}
