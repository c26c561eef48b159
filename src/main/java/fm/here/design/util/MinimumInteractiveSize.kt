package fm.here.design.util

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/** The minimum interactive component size. */
internal val minimumInteractiveComponentSize = DpSize(48.dp, 48.dp)

/**
 * Force the composable to have a size that is at least `48dp` so that touch targets are
 * accessible.
 */
fun Modifier.minimumInteractiveComponentSize(): Modifier = this then MinimumInteractiveModifier
