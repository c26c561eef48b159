/*
 * Plays three SizzleAnimatables in sequence: all are reset up front, then each starts 500 ms after
 * the previous one finishes, so a run takes at least 1.5 s.
 */
package fm.here.ui.features.groups

import kotlinx.coroutines.delay

class SizzleAnimation(
    val sizzle1: SizzleAnimatable = SizzleAnimatable(0.5f),
    val sizzle2: SizzleAnimatable = SizzleAnimatable(-0.5f),
    val sizzle3: SizzleAnimatable = SizzleAnimatable(0.5f)
) {
    suspend fun animate() {
        listOf(
            sizzle1,
            sizzle2,
            sizzle3
        ).onEach {
            it.reset()
        }.forEach {
            delay(500)
            it.animate()
        }
    }
}
