/*
 * A private function object that converts a Compose Color to the API Color through toApi.
 */
package fm.here.core.features.profile

import androidx.compose.ui.graphics.Color
import fm.here.core.data.toApi
import fm.here.api.data.Color as ApiColor

private object ProfileColorToApi : (Color) -> ApiColor {
    override fun invoke(color: Color): ApiColor {
        return color.toApi()
    }
}
