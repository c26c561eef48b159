/*
 * Checks that LifecycleEventEffect, given a hand-built LifecycleOwner, passes each lifecycle event
 * to the lambda of the latest composition rather than the first.
 */
package fm.here.uicore.util

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Lifecycle events reach composables. */
@RunWith(RobolectricTestRunner::class)
class LifecycleEventEffectTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun anEventReachesTheLatestOnEvent() {
        // A LifecycleRegistry starts in INITIALIZED, so no event fires until the test moves its
        // state.
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry(this)
        }
        val seen = mutableListOf<String>()
        var name by mutableStateOf("old")
        compose.setContent {
            val current = name
            LifecycleEventEffect(owner) { seen += "$current $it" }
        }
        name = "new"
        // Waits for recomposition so the effect holds the lambda capturing "new" before any event
        // is sent.
        compose.waitForIdle()
        // Moving from INITIALIZED to CREATED dispatches exactly ON_CREATE.
        owner.lifecycle.currentState = Lifecycle.State.CREATED
        assertEquals(listOf("new ON_CREATE"), seen)
    }
}
