/*
 * Composable helpers that keep a GenericPopupPositionProvider across recompositions, built from
 * one strategy or a list, rebuilt only when its inputs change.
 */
@file:JvmName("GenericPopupPositionProviderKt")

package fm.here.design.menus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.IntOffset
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

@Composable
public fun rememberGenericPopupPositionProvider(
    strategy: GenericPopupPositionProvider.Strategy,
    parentOffset: State<IntOffset>? = null,
): GenericPopupPositionProvider {
    // A single strategy is wrapped in a one-element persistent list, which meets the constructor's
    // non-empty requirement; parentOffset and strategy are the remember keys.
    return remember(parentOffset, strategy) {
        GenericPopupPositionProvider(persistentListOf(strategy), parentOffset)
    }
}

@Composable
public fun rememberGenericPopupPositionProvider(
    strategies: ImmutableList<GenericPopupPositionProvider.Strategy>,
    parentOffset: State<IntOffset>? = null,
): GenericPopupPositionProvider {
    return remember(parentOffset, strategies) {
        GenericPopupPositionProvider(strategies, parentOffset)
    }
}
