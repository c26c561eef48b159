/*
 * Combines, through plus, the parent's content padding (the parameter) with this modifier's own
 * fixed padding (the property of the same name).
 */
package fm.here.design.padding

import androidx.compose.foundation.layout.PaddingValues

internal data class ProvideContentPadding(private val padding: PaddingValues) : TransformingContentPaddingModifier() {
  override fun transform(padding: PaddingValues): PaddingValues = padding + this.padding
}
