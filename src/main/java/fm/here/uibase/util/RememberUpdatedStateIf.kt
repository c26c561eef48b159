/*
 * Keeps one State, seeded with the first value, and writes newValue into it only on compositions
 * where predicate is true, so readers otherwise keep the last accepted value.
 */
package fm.here.uibase.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
fun <T> rememberUpdatedStateIf(
    predicate: Boolean,
    newValue: T,
): State<T> {
    val state = remember { mutableStateOf(newValue) }
    if (predicate) state.value = newValue
    return state
}
