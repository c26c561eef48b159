/*
 * Converts chat particle settings between the core model and the API model in both directions.
 * Core sizes in dp become plain floats on the API side and are rebuilt as dp on the way back. Spin
 * angles go through the degrees helpers. Lifetime is milliseconds in core and seconds in the API.
 * An API direction names where particles travel, while a core spawn edge names where they start,
 * so each maps to the opposite side.
 */
package fm.here.core.features.chat.data

import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import fm.here.api.features.chat.data.ChatParticles as ApiChatParticles
import fm.here.base.data.degrees
import fm.here.core.data.toApi
import fm.here.core.data.toCore

/**
 * Lifetime is divided as floats, so 1500 ms becomes 1.5 seconds.
 */
fun ChatParticles.toApi() = ApiChatParticles(
    id = id,
    name = name,
    images = particles.map { it.toApi() },
    direction = direction.toApi(),
    speedBase = speedBase.value,
    speedRange = speedRange.value,
    scale = scaleBase,
    scaleRange = scaleRange,
    spinDegrees = spinBase.degrees,
    spinRangeDegrees = spinRange.degrees,
    accelerationX = acceleration.x.value,
    accelerationY = acceleration.y.value,
    lifetimeSeconds = lifetimeMillis / 1000f,
    particlesPerSecond = particlesPerSecond,
    wave = wave?.toApi(),
)

// Returns null when the API direction has no matching spawn edge.
fun ApiChatParticles.toCore(): ChatParticles? {
    // Images whose own conversion yields null are dropped instead of failing the whole config.
    // Lifetime is truncated when converted back, so 1.5 s gives 1500 ms but 0.0015 s gives 1 ms.
    return ChatParticles(
    id = id,
    name = name,
    particles = images.mapNotNull { it.toCore() },
    direction = direction.toCore() ?: return null,
    speedBase = speedBase.dp,
    speedRange = speedRange.dp,
    scaleBase = scale,
    scaleRange = scaleRange,
    spinBase = spinDegrees.degrees,
    spinRange = spinRangeDegrees.degrees,
    acceleration = DpOffset(accelerationX.dp, accelerationY.dp),
    lifetimeMillis = (lifetimeSeconds * 1000f).toLong(),
    particlesPerSecond = particlesPerSecond,
    wave = wave?.toCore(),
)
}

/**
 * Particles moving Up come from the Bottom edge, and so on. Unknown has no edge, and that null
 * aborts the enclosing particles conversion.
 */
fun ApiChatParticles.Direction.toCore(): ChatParticles.SpawnEdge? = when (this) {
    ApiChatParticles.Direction.Up -> ChatParticles.SpawnEdge.Bottom
    ApiChatParticles.Direction.Down -> ChatParticles.SpawnEdge.Top
    ApiChatParticles.Direction.Left -> ChatParticles.SpawnEdge.Right
    ApiChatParticles.Direction.Right -> ChatParticles.SpawnEdge.Left
    ApiChatParticles.Direction.Unknown -> null
}

/**
 * Exact inverse of the mapping above and covers every edge, so an edge survives a trip to the API
 * and back.
 */
fun ChatParticles.SpawnEdge.toApi(): ApiChatParticles.Direction = when (this) {
    ChatParticles.SpawnEdge.Top -> ApiChatParticles.Direction.Down
    ChatParticles.SpawnEdge.Bottom -> ApiChatParticles.Direction.Up
    ChatParticles.SpawnEdge.Left -> ApiChatParticles.Direction.Right
    ChatParticles.SpawnEdge.Right -> ApiChatParticles.Direction.Left
}

/**
 * Each force component becomes dp, and the frequency is copied unchanged.
 */
fun ApiChatParticles.Wave.toCore() = ChatParticles.Wave(
    force = DpOffset(xForce.dp, yForce.dp),
    frequencyHz = frequency,
)

fun ChatParticles.Wave.toApi() = ApiChatParticles.Wave(
    xForce = force.x.value,
    yForce = force.y.value,
    frequency = frequencyHz,
)
