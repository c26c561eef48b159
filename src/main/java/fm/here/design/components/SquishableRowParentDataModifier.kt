/*
 * Attaches a stick direction to a child's parent data. It replaces only the direction of any
 * existing SquishableRowParentData and creates one otherwise.
 */
package fm.here.design.components

import androidx.compose.runtime.Stable
import androidx.compose.ui.layout.ParentDataModifier
import androidx.compose.ui.unit.Density

@Stable
internal data class SquishableRowParentDataModifier(
  val direction: StickDirection? = null
) : ParentDataModifier {
  override fun Density.modifyParentData(parentData: Any?): SquishableRowParentData =
    (parentData as? SquishableRowParentData ?: SquishableRowParentData()).copy(direction = direction)
}
