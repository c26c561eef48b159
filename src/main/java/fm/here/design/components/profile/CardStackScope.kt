/*
 * Builder receiver where each item call registers one keyed card and its content.
 */
package fm.here.design.components.profile

import androidx.compose.foundation.layout.LayoutScopeMarker
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable

@LayoutScopeMarker
@Immutable
interface CardStackScope {
    fun item(
        key: Any,
        content: @Composable CardItemScope.() -> Unit,
    )
}
