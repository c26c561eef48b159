/*
 * Describes where an element is drawn, on the canvas or in focus mode, and whether each draws as a
 * placeholder.
 */
package fm.here.ui.features.room.canvas.elements

sealed interface ElementPlacement {

  val asPlaceholder: Boolean

  data class OnCanvas(override val asPlaceholder: Boolean): ElementPlacement
  data class InFocusMode(override val asPlaceholder: Boolean): ElementPlacement

  companion object {
    fun of(inFocus: Boolean, placeholder: Boolean): ElementPlacement =
      if (inFocus) InFocusMode(placeholder)
      else OnCanvas(placeholder)
  }
}
