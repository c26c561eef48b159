/*
 * Calls block with the previous and current value when value changes across recompositions.
 */
package fm.here.design.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

@Composable
fun <T> ValueChangedEffect(value: T, block: suspend CoroutineScope.(T?, T) -> Unit) {
    val state = remember { mutableStateOf(value, neverEqualPolicy()) }
    LaunchedEffect(value) {
        val oldValue = state.value
        state.value = value
        // On the first launch the stored value equals value, so block is skipped; if value later
        // goes from 1 to 2, block receives (1, 2).
        if (value != oldValue) {
            block(oldValue, value)
        }
    }
}
