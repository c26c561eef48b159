/*
 * Models the sheet's pages: one per remix category, holding its image URL list, which may be null,
 * plus a search page.
 */
package fm.here.ui.features.groups.remix

import fm.here.core.data.Url
import fm.here.core.features.groups.data.MuralRemixCategory
import kotlinx.collections.immutable.PersistentList

sealed interface MuralRemixPage {
    data class CategoryPage(
        val category: MuralRemixCategory,
        val items: PersistentList<Url>?
    ) : MuralRemixPage

    data object Search : MuralRemixPage
}
