/*
 * Splits the content padding it receives: the part for the chosen sides goes into a shared mutable
 * state, and the part for the other sides is returned.
 */
package fm.here.design.padding

import androidx.compose.foundation.layout.PaddingValues

internal data class ConsumeContentPaddingAsState(
    private val state: MutablePaddingValues,
    private val sides: PaddingValuesSides
) : TransformingContentPaddingModifier() {
    override fun transform(padding: PaddingValues): PaddingValues {
        // Writing the state here updates any reader of that same MutablePaddingValues.
        state.state = padding.take(sides)
        return padding.take(sides.inverse())
    }
}
