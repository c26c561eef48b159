/*
 * Remembers one particle spawner per composition across recompositions. Two skew helpers move a
 * base value by a random amount within plus or minus the spread's magnitude.
 */
package fm.here.ui.shared.particles

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fm.here.base.util.nextFloat
import kotlin.math.absoluteValue
import kotlin.random.Random

@Composable
fun rememberPartyJsParticlesSpawner(): PartyJsParticlesSpawner = remember { PartyJsParticlesSpawner() }

/**
 * The spread's sign is ignored. For example, base -90 with spread 40 or -40 lands about -130 to
 * -50.
 */
internal fun skew(random: Random, base: Float, spread: Float): Float =
  random.nextFloat(-spread.absoluteValue, spread.absoluteValue) + base

/**
 * Skews the raw dp numbers, so the result stays in dp.
 */
internal fun skew(random: Random, base: Dp, spread: Dp): Dp = skew(random, base.value, spread.value).dp
