/*
 * Exposes the modifiers that SquishableRow children use to pin themselves, and each appends a
 * parent data modifier whose direction getPlaceables reads.
 */
package fm.here.design.components

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier

@Stable
public object SquishableRowScope {
  @Stable
  public fun Modifier.stickToStart(): Modifier =
    this then SquishableRowParentDataModifier(direction = StickDirection.Start)
  @Stable
  public fun Modifier.stickToEnd(): Modifier =
    this then SquishableRowParentDataModifier(direction = StickDirection.End)
}
