package fm.here.ui.features.room.canvas.elements

import fm.here.media.snap.data.Lens
import kotlinx.collections.immutable.PersistentList

// Page 0 means "no lens"; the following pages map to the lenses shifted by one.
internal fun snapLensPagerSelection(
  index: Int,
  onSelected: (Lens?) -> Unit,
  lenses: PersistentList<Lens>,
) {
  // Index 3 selects lenses[2]; an index above lenses.size throws.
  onSelected(if (index == 0) null else lenses[index - 1])
}
