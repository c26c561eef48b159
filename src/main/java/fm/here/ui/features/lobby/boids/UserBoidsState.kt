package fm.here.ui.features.lobby.boids

import android.annotation.SuppressLint
import android.content.Context.SENSOR_SERVICE
import android.hardware.Sensor
import android.hardware.Sensor.TYPE_GRAVITY
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.slack.circuit.retained.rememberRetained
import fm.here.base.data.UserId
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
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds

/**
 * The boid simulation behind [UserBoids]: one boid per user that the [bouncer] lets through, moved
 * by the velocity and frame loops while [animate] runs.
 */
@Stable
class UserBoidsState(
    private val bouncer: UserBoidsBouncer,
    private val random: Random = Random.Default,
    bounds: Vector3d = Vector3d(0.dp, 0.dp, maxZ),
    private val maxRadius: Dp = 18.dp,
) : BoidSimulator.Simulation<UserId, UserBoidsState.UserBoid> {

    override var bounds: Vector3d by mutableStateOf(bounds)
        private set

    override var boids: PersistentMap<UserId, UserBoid> by mutableStateOf(persistentMapOf())
        private set

    /** Gravity from the device sensor, scaled so that standard gravity has length 1. */
    val gravity: MutableState<Vector3d> = mutableStateOf(Vector3d.Zero)

    val simulator: BoidSimulator<UserId, UserBoid, UserBoidsState> = BoidSimulator(
        simulation = this,
        rules = persistentListOf(MoveToCenterRule(), KeepDistanceRule(), BoundsRule(), GravityRule(gravity)),
    )

    /**
     * Keeps one boid per user in the bouncer's map: new users get a boid at a random place inside
     * the bounds, users that left lose theirs, and a user fading out hides avatar and mood.
     */
    fun update() {
        boids = bouncer.userIds.entries.associate { (userId, visible) ->
            userId to (boids[userId] ?: newBoid(userId)).apply {
                showAvatar = visible
                showMood = visible
            }
        }.toPersistentMap()
    }

    /**
     * Sets the canvas size and lets the bouncer show as many boids as fit side by side, each
     * [maxRadius] with the 16dp gap that [KeepDistanceRule] keeps, and at least one.
     */
    fun updateBounds(size: DpSize) {
        bounds = Vector3d(size.width, size.height, maxZ)
        val cell = maxRadius * 2 + 16.dp
        bouncer.update(maxVisibleBoids = ((size.width / cell).toInt() * (size.height / cell).toInt()).coerceAtLeast(1))
    }

    /** Runs the simulation until cancelled. */
    suspend fun animate() = coroutineScope {
        launch { runVelocityLoop(this@UserBoidsState, VelocityUpdateInterval) }
        runFrameLoop(this@UserBoidsState)
    }

    private fun newBoid(userId: UserId) = UserBoid(
        id = userId,
        center = Vector3d(bounds.x * random.nextFloat(), bounds.y * random.nextFloat(), bounds.z * random.nextFloat()),
        radius = maxRadius,
        weight = 0.5f + random.nextFloat() / 2,
    )

    @Stable
    class UserBoid(
        override val id: UserId,
        center: Vector3d,
        override val radius: Dp,
        override val weight: Float,
    ) : BoidSimulator.Boid<UserId> {
        val userId: UserId get() = id
        override var center: Vector3d by mutableStateOf(center)
        override var velocity: Vector3d by mutableStateOf(Vector3d.Zero)
        var showAvatar: Boolean by mutableStateOf(false)
        var showMood: Boolean by mutableStateOf(false)
    }

    companion object {
        /** The depth of the canvas; a boid at maxZ is drawn nearest and largest. */
        val maxZ: Dp = 100.dp

        private val VelocityUpdateInterval = 100.milliseconds
    }
}

@Composable
fun rememberUserBoidsState(userIds: PersistentSet<UserId>, bouncer: UserBoidsBouncer = rememberUserBoidsBouncer(userIds)): UserBoidsState =
    if (LocalInspectionMode.current) {
        // Previews get a fixed seed and fixed vector so they render the same each time.
        remember { UserBoidsState(bouncer, Random(12), Vector3d(300.dp, 200.dp, 100.dp)) }
    } else {
        // Retained so the simulation survives configuration changes.
        rememberRetained { UserBoidsState(bouncer) }
    }.also { state ->
        state.update()

        if (!LocalInspectionMode.current) {
            val view = LocalView.current
            // Keyed on the view; the listener is unregistered when this effect leaves composition.
            LaunchedEffect(view) {
                view.accelerometerVectorFlow().collect {
                    state.gravity.value = it
                }
            }
        }
    }

private fun DpOffset.to3d(z: Dp = 0.dp): Vector3d =
    Vector3d(x, y, z)

@SuppressLint("UseKtx")
private fun View.accelerometerVectorFlow(): Flow<Vector3d> =
    callbackFlow {
        val manager = context.getSystemService(SENSOR_SERVICE) as SensorManager
        val sensor = manager.getDefaultSensor(TYPE_GRAVITY)
        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent?) {
                val values = event?.values ?: return
                val (rawX, rawY, rawZ) = values
                // Non-finite readings are dropped so gravity never becomes NaN or infinite.
                if (!rawX.isFinite() || !rawY.isFinite() || !rawZ.isFinite()) {
                    return
                }
                // Map the sensor axes onto screen axes for the current display rotation
                val corrected = when (display?.rotation) {
                    // For example, a raw reading of (0, 9.81) at 90 degrees becomes (-9.81, 0),
                    // which is about (-1, 0) after normalising.
                    Surface.ROTATION_90 -> DpOffset(-rawY.dp, rawX.dp)
                    Surface.ROTATION_270 -> DpOffset(rawY.dp, -rawX.dp)
                    Surface.ROTATION_180 -> DpOffset(-rawX.dp, -rawY.dp)
                    else -> DpOffset(rawX.dp, rawY.dp)
                }
                // Normalised so that standard gravity has length 1
                trySend(Vector3d(corrected.x, corrected.y, rawZ.dp) / SensorManager.GRAVITY_EARTH)
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
        }
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        awaitClose { manager.unregisterListener(listener) }
    }.buffer(capacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
