/*
 * Marks destinations that return a typed PopResult, exposing its KClass; DummyResult is an empty
 * parcelable result.
 */
package fm.here.uicore.navigation

import androidx.compose.runtime.Stable
import com.slack.circuit.runtime.screen.PopResult
import kotlinx.parcelize.Parcelize

import kotlin.reflect.KClass

interface DestinationForResult<R : PopResult> {
    fun resultType(): KClass<R>

    @Parcelize
    @Stable
    data object DummyResult : PopResult
}
