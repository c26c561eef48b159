/*
 * Builds a WelcomeTransition from saveable transition state, so the welcome animation survives
 * recreation and stays shown once the background has loaded.
 */
@file:JvmName("WelcomeTransitionKt")

package fm.here.ui.features.welcome

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.updateTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
fun updateWelcomeTransition(backgroundLoaded: Boolean) = WelcomeTransition(
    updateTransition(
        rememberSaveable(saver = BooleanTransitionStateSaver) {
            // Starting at the current flag means an already-loaded background shows everything
            // without animating.
            MutableTransitionState(backgroundLoaded)
        }.apply { targetState = if (targetState || backgroundLoaded) true else false }, // once loaded, stays loaded
        "WelcomeAnimation"
    )
)

/**
 * Restoring builds a state already settled at the saved target, so the animation does not replay.
 */
private val BooleanTransitionStateSaver =
    Saver<MutableTransitionState<Boolean>, Boolean>(
        save = { it.targetState },
        restore = { MutableTransitionState(it) }
    )
