/*
 * Connects room particle events to the local spawner and throttles outgoing ones. spawn converts
 * the event's rectangle to layout space through the viewport and maps each shape one to one.
 * debounced gates a particle-event factory with one file-wide timestamp before wrapping the result
 * in a send event.
 */
package fm.here.ui.features.room.canvas

import android.os.SystemClock
import fm.here.core.data.toImmutableList
import fm.here.core.features.room.data.RoomEvent
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.Room
import fm.here.ui.shared.particles.PartyJsParticlesSpawner
import fm.here.ui.shared.particles.SpawnParameters
import fm.here.ui.shared.particles.SpawnParameters.Shape

private const val PARTICLE_SEND_FREQUENCY_MILLIS = 333
/**
 * Every debounced call in the process shares this value, so all senders share one throttling
 * window.
 */
private var lastParticleSend = 0L

fun PartyJsParticlesSpawner.spawn(
    event: RoomEvent.Particles,
    viewport: BoardViewportState,
) {
    spawn(
        SpawnParameters(
            viewport.toLayout(event.rectangle),
            event.shapes?.map { shape ->
                when (shape) {
                    RoomEvent.Particles.Shape.Star -> Shape.Star
                    RoomEvent.Particles.Shape.Square -> Shape.Square
                    RoomEvent.Particles.Shape.RoundedSquare -> Shape.RoundedSquare
                    RoomEvent.Particles.Shape.Rect -> Shape.Rect
                    RoomEvent.Particles.Shape.RoundedRect -> Shape.RoundedRect
                    RoomEvent.Particles.Shape.Circle -> Shape.Circle
                    RoomEvent.Particles.Shape.Unknown -> Shape.Unknown
                }
            }?.toImmutableList(),
            event.count,
            event.colors,
            event.gravity,
        )
    )
}

/**
 * The factory runs only after more than 333 ms have passed, and the window restarts only when the
 * factory returns an event. With a last send at 1000 ms, a call at 1300 is skipped and a call at
 * 1334 sends, while a null result leaves 1000 in place.
 */
fun ((Room.Event) -> Unit).debounced(factory: () -> RoomEvent.Particles?) {
    val now = SystemClock.elapsedRealtime()
    if (now - lastParticleSend > PARTICLE_SEND_FREQUENCY_MILLIS) {
        factory()
            ?.let { event ->
                lastParticleSend = now
                this(Room.Event.SendDataEvent(event, true))
            }
    }
}
