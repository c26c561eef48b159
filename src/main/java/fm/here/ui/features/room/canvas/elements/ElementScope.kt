package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A [scope instance][ElementScope] for all the [element states holders][BoardElementState].
 * It also includes all the routine actions associated with the element.
 */
interface ElementScope {
  /**
   * Receives the placement so one scope can draw both canvas and focus-mode variants.
   */
  @Composable
  fun Content(placement: ElementPlacement, modifier: Modifier)
}
