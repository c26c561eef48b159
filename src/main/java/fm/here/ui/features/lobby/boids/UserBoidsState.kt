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
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.slack.circuit.retained.rememberRetained
import fm.here.base.data.UserId
import fm.here.ui.features.lobby.boids.boid.Vector3d
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlin.random.Random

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
