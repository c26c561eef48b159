/*
 * Relays lifecycle events of an owner to a composable callback while the call stays in
 * composition, through one remembered observer that is added to the owner and removed on dispose.
 */
package fm.here.uicore.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner

@Composable
fun LifecycleEventEffect(
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    onEvent: (lifecycleEvent: Lifecycle.Event) -> Unit
) {
    val currentOnEvent by rememberUpdatedState(onEvent)
    val observer = remember {
        LifecycleEventObserver { _, event -> currentOnEvent(event) }
    }

    // Keyed on the owner alone, so a new owner moves the observer over, while a new callback is
    // picked up without re-registering.
    DisposableEffect(lifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}
