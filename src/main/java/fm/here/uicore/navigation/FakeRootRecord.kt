/*
 * Placeholder back-stack record with a fixed key; reading its screen or awaiting a result throws
 * UnsupportedOperationException, so code walking the stack must detect it first.
 */
package fm.here.uicore.navigation

import com.slack.circuit.backstack.BackStack
import com.slack.circuit.runtime.screen.PopResult
import com.slack.circuit.runtime.screen.Screen

internal data object FakeRootRecord: BackStack.Record {
    override val key: String = "fake_root"

    override val screen: Screen
        get() = throw UnsupportedOperationException("You need to handle fake roots!")

    override suspend fun awaitResult(key: String): PopResult = throw UnsupportedOperationException("You need to handle fake roots!")
}
