/*
 * Base for modifiers that read the content padding from an ancestor under
 * ModifierLocalContentPadding. It applies the subclass transform to that padding and provides the
 * result to descendants under the same key. The value is snapshot state, so readers are updated
 * when it changes. It starts at zero until onModifierLocalsUpdated first runs.
 */
package fm.here.design.padding

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.modifier.ModifierLocalConsumer
import androidx.compose.ui.modifier.ModifierLocalProvider
import androidx.compose.ui.modifier.ModifierLocalReadScope
import androidx.compose.ui.modifier.ProvidableModifierLocal
import androidx.compose.ui.unit.dp

internal abstract class TransformingContentPaddingModifier :
    ModifierLocalConsumer,
    ModifierLocalProvider<PaddingValues>
{

    final override var value: PaddingValues by mutableStateOf(PaddingValues(0.dp, 0.dp))

    /**
     * Because this modifier provides the same key it reads, current here is the ancestor's padding
     * and not this modifier's own value.
     */
    final override fun onModifierLocalsUpdated(scope: ModifierLocalReadScope) {
        with(scope) {
            // Provide the parent's content padding after applying this modifier's transform.
            value = transform(ModifierLocalContentPadding.current)
        }
    }

    final override val key: ProvidableModifierLocal<PaddingValues>
        get() = ModifierLocalContentPadding

    protected abstract fun transform(padding: PaddingValues): PaddingValues
}
