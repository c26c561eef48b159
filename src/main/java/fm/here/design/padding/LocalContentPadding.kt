/*
 * Modifiers that provide content padding to the layout below them or consume parts of it.
 * Consuming writes the taken sides into a MutablePaddingValues. Providing from WindowInsets keeps
 * only the insets that ancestors have not already consumed.
 */
package fm.here.design.padding

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.onConsumedWindowInsetsChanged
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.modifier.ProvidableModifierLocal
import androidx.compose.ui.modifier.modifierLocalOf
import androidx.compose.ui.platform.LocalDensity

/**
 * When no modifier above provides a value, the default is zero padding.
 */
internal val ModifierLocalContentPadding: ProvidableModifierLocal<PaddingValues> = modifierLocalOf {
    PaddingValues()
}

fun Modifier.consumeContentPadding(sides: PaddingValuesSides = PaddingValuesSides.All): Modifier =
    composed {
        // The state is remembered, so the same instance lasts across recompositions. The modifier
        // writes to it, and padding(state) then reads it, which turns the consumed sides into real
        // padding on this node.
        val state = rememberMutablePaddingValues()
        consumeContentPadding(state = state, sides = sides).padding(state)
    }

fun Modifier.consumeContentPadding(
    state: MutablePaddingValues,
    sides: PaddingValuesSides = PaddingValuesSides.All
): Modifier =
    this.then(
        ConsumeContentPaddingAsState(
            state = state,
            sides = sides
        )
    )

fun Modifier.provideContentPadding(padding: PaddingValues): Modifier =
    this.then(ProvideContentPadding(padding = padding))

fun Modifier.provideContentPadding(insets: WindowInsets): Modifier =
    composed {
        val consumedInsets = rememberMutablePaddingValues()
        val density = LocalDensity.current

        // The callback turns the insets minus the ones already consumed into padding, using the
        // current density. The remember keys rebuild the callback only when the state, the insets
        // or the density change. The result is then marked consumed for descendants and provided
        // as content padding.
        return@composed onConsumedWindowInsetsChanged(
            remember(consumedInsets, insets, density) {
                { consumedWindowInsets: WindowInsets ->
                    consumedInsets.state = insets
                        .exclude(consumedWindowInsets)
                        .asPaddingValues(density = density)
                }
            }
        ).consumeWindowInsets(consumedInsets)
            .then(ProvideContentPadding(consumedInsets))
    }
