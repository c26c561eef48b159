/*
 * Holds the stick direction a row child carries, where null means the child rolls.
 */
package fm.here.design.components

import androidx.compose.runtime.Stable

@Stable
internal data class SquishableRowParentData(
  val direction: StickDirection? = null
)
