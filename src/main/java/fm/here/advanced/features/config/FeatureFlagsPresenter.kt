/*
 * Builds the state for a screen that lists feature flags, each paired with its name, its current
 * value and whether a local override is set. For each override map it receives, the presenter
 * wraps every core flag flow with one of three mappers and merges them into one list-valued state
 * flow. Events either pop the navigator, refresh the remote config, or write a boolean, int or
 * string override, and all but going back run in a coroutine scope tied to the composition.
 */
package fm.here.advanced.features.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.advanced.features.config.FeatureFlags.State.Value
import fm.here.base.coroutines.DerivedStateFlow
import fm.here.base.coroutines.mapState
import fm.here.base.coroutines.flatMapLatestState
import fm.here.config.ConfigCatProxy
import fm.here.core.config.FeatureFlags as CoreFeatureFlags
import fm.here.core.data.immutableListOf
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

internal class FeatureFlagsPresenter(
  private val configCatOverrides: ConfigCatOverrides,
  private val configCatProxy: ConfigCatProxy,
  private val featureFlags: CoreFeatureFlags,
  private val navigator: Navigator
) : Presenter<FeatureFlags.State> {

  @Composable
  override fun present(): FeatureFlags.State {
    val scope = rememberCoroutineScope()
    val flags by rememberStateFlowAsState {
      // The override map is passed into the mappers rather than read inside them, so each entry's
      // overridden marker reflects the map these flows were built from. Each call of this lambda
      // builds a fresh array of twenty flows.
      configCatOverrides.overrides.flatMapLatestState { overrides ->
        val flags = arrayOf(
          mapToBoolean(featureFlags.debounceDrawings, overrides, "debounceDrawings"),
          mapToBoolean(featureFlags.enableBackgroundRemoval, overrides, "enableBackgroundRemoval"),
          mapToBoolean(featureFlags.enableSnapLenses, overrides, "enableSnapLenses"),
          mapToBoolean(featureFlags.enableVoiceNotes, overrides, "enableVoiceNotes"),
          mapToBoolean(featureFlags.enableWebRtcSessionLog, overrides, "enableWebRtcSessionLog"),
          mapToBoolean(featureFlags.optimizeDrawings, overrides, "optimizeDrawings"),
          mapToBoolean(featureFlags.showAdvancedContacts, overrides, "showAdvancedContacts"),
          mapToBoolean(featureFlags.showAdvancedCrashDummy, overrides, "showAdvancedCrashDummy"),
          mapToBoolean(featureFlags.showAdvancedDynamicConfig, overrides, "showAdvancedDynamicConfig"),
          mapToBoolean(featureFlags.showAdvancedEnvironment, overrides, "showAdvancedEnvironment"),
          mapToReadonly(featureFlags.showAdvancedFeatureFlags, "showAdvancedFeatureFlags"),
          mapToBoolean(featureFlags.showAdvancedImageCache, overrides, "showAdvancedImageCache"),
          mapToBoolean(featureFlags.showAdvancedLogcat, overrides, "showAdvancedLogcat"),
          mapToBoolean(featureFlags.showAdvancedNotification, overrides, "showAdvancedNotification"),
          mapToBoolean(featureFlags.showAdvancedStoredPrefs, overrides, "showAdvancedStoredPrefs"),
          mapToBoolean(featureFlags.showChatQuickReactions, overrides, "showChatQuickReactions"),
          mapToEnum(featureFlags.showInAppUpdate, overrides, "showInAppUpdate", CoreFeatureFlags.InAppUpdateType::class),
          mapToBoolean(featureFlags.showSaveToDevice, overrides, "showSaveToDevice"),
          mapToBoolean(featureFlags.showUnknownItems, overrides, "showUnknownItems"),
          mapToBoolean(featureFlags.showWebRtcStats, overrides, "showWebRtcStats")
        )
        // The first argument builds the list from each StateFlow's current value property. The
        // second combines all twenty flows, so the list follows any flag change. Entries keep the
        // order of the array.
        DerivedStateFlow(
          { immutableListOf(*flags.map { it.value }.toTypedArray()) },
          combine(*flags) {
            // combine passes the latest value of every flow as an array in argument order, and
            // that array is spread into the immutable list.
            immutableListOf(*it)
          }
        )
      }
    }
    // Remembered compose state, so it survives recomposition; only the refresh event changes it.
    var isRefreshing by remember { mutableStateOf(false) }
    return FeatureFlags.State(flags, isRefreshing) { event ->
      when (event) {
        is FeatureFlags.Event.GoBack -> {
          navigator.pop()
        }
        is FeatureFlags.Event.Refresh -> {
          scope.launch {
            // Set before the suspending refresh and cleared after it returns, so the flag covers
            // the whole call.
            isRefreshing = true
            configCatProxy.refresh()
            isRefreshing = false
          }
        }
        is FeatureFlags.Event.OverrideBoolean -> {
          // The three override events differ only in value type. Each uses the flag name as the
          // key, the same key the mappers test with `name in overrides`.
          scope.launch { configCatOverrides.override(event.name, event.value) }
        }
        is FeatureFlags.Event.OverrideInt -> {
          scope.launch { configCatOverrides.override(event.name, event.value) }
        }
        is FeatureFlags.Event.OverrideString -> {
          scope.launch { configCatOverrides.override(event.name, event.value) }
        }
      }
    }
  }

  // Pairs the flag's current value with its name and whether it is locally overridden.
  private fun mapToBoolean(
    source: StateFlow<Boolean>,
    overrides: Map<String, *>,
    name: String
  ): StateFlow<Pair<String, Value.BooleanValue>> =
    source.mapState { value ->
      Pair(name, Value.BooleanValue(value, name in overrides))
    }

  /**
   * Works like mapToBoolean, but also carries enumClass alongside the enum value in the EnumValue.
   */
  private fun <E : Enum<E>> mapToEnum(
    source: StateFlow<E>,
    overrides: Map<String, *>,
    name: String,
    enumClass: KClass<E>
  ): StateFlow<Pair<String, Value.EnumValue<E>>> =
    source.mapState { value ->
      Pair(name, Value.EnumValue(value, enumClass, name in overrides))
    }

  /**
   * Takes no override map, so this entry never reports itself as overridden, and it is wrapped as
   * a ReadonlyValue rather than a BooleanValue.
   */
  private fun mapToReadonly(
    source: StateFlow<Boolean>,
    name: String
  ): StateFlow<Pair<String, Value.ReadonlyValue<Boolean>>> =
    source.mapState { value ->
      Pair(name, Value.ReadonlyValue(value))
    }
}
