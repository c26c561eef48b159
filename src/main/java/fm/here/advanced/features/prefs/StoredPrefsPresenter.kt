/*
 * Presents a settings screen that shows six stored preference values and lets the user edit them.
 * Each preference flow is mapped to a pair of a fixed name and a typed value, and that value
 * carries the event constructor used to change it. The pairs are combined into one list. Events
 * from the screen either write a preference back to storedPrefs or pop the navigator.
 */
package fm.here.advanced.features.prefs

import androidx.compose.runtime.Composable
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.immutableListOf
import fm.here.uicore.util.retainedFlowState
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * The same storedPrefs instance is both read to build the list and written when events arrive.
 */
class StoredPrefsPresenter(
    private val navigator: Navigator,
    private val storedPrefs: fm.here.core.prefs.StoredPrefs,
) : Presenter<StoredPrefs.State> {
    @Composable
    override fun present(): StoredPrefs.State {
        // The empty list is the value handed to the screen until the combined flow first emits.
        val values = retainedFlowState(emptyImmutableList()) {
            // With six flows this uses the array form of combine, so the pairs arrive as an array
            // and are spread into the list in argument order. It emits only after every source has
            // emitted once, so one silent preference keeps the list empty.
            combine(
                storedPrefs.environmentId.map<String?, Pair<String, StoredPrefs.State.Value.StringValue>> {
                    "environmentId" to StoredPrefs.State.Value.StringValue(it, StoredPrefs.Event::SetEnvironmentId)
                },
                storedPrefs.enableDetailedLogging.map<Boolean?, Pair<String, StoredPrefs.State.Value.BooleanValue>> {
                    "enableDetailedLogging" to StoredPrefs.State.Value.BooleanValue(it, StoredPrefs.Event::SetDetailedLogging)
                },
                storedPrefs.lastConfigUserJson.map<String?, Pair<String, StoredPrefs.State.Value.StringValue>> {
                    "lastConfigUserJson" to StoredPrefs.State.Value.StringValue(it, StoredPrefs.Event::SetLastConfigUserJson)
                },
                storedPrefs.lastFlexibleVersion.map<String?, Pair<String, StoredPrefs.State.Value.StringValue>> {
                    "lastFlexibleVersion" to StoredPrefs.State.Value.StringValue(it, StoredPrefs.Event::SetLastFlexibleVersion)
                },
                storedPrefs.signInWithEmailLinkAddress.map<String?, Pair<String, StoredPrefs.State.Value.StringValue>> {
                    "signInWithEmailLinkAddress" to StoredPrefs.State.Value.StringValue(it, StoredPrefs.Event::SetSignInWithEmailLinkAddress)
                },
                storedPrefs.snapTutorialShown.map<Boolean?, Pair<String, StoredPrefs.State.Value.BooleanValue>> {
                    "snapTutorialShown" to StoredPrefs.State.Value.BooleanValue(it, StoredPrefs.Event::SetSnapTutorialShown)
                },
            ) { immutableListOf(*it) }
        }

        // A new State is built on each call, holding the latest list and a handler that dispatches
        // every event.
        return StoredPrefs.State(
            prefs = values.value,
        ) { event ->
            when (event) {
                // Only GoBack navigates. Each other branch writes the event's value to the
                // matching preference.
                StoredPrefs.Event.GoBack -> navigator.pop()
                is StoredPrefs.Event.SetDetailedLogging -> storedPrefs.enableDetailedLogging.set(event.value)
                is StoredPrefs.Event.SetEnvironmentId -> storedPrefs.environmentId.set(event.value)
                is StoredPrefs.Event.SetLastConfigUserJson -> storedPrefs.lastConfigUserJson.set(event.value)
                is StoredPrefs.Event.SetLastFlexibleVersion -> storedPrefs.lastFlexibleVersion.set(event.value)
                is StoredPrefs.Event.SetSignInWithEmailLinkAddress -> storedPrefs.signInWithEmailLinkAddress.set(event.value)
                is StoredPrefs.Event.SetSnapTutorialShown -> storedPrefs.snapTutorialShown.set(event.value)
            }
        }
    }
}
