/*
 * Builds the screen state that lists dynamic config values with their override flags, and routes
 * screen events to overrides, back navigation or a process restart. present reads every value once
 * from DynamicConfig. It reads them all again each time configCatProxy.onRefreshed emits. The
 * helper extensions turn each value into a name-to-Config pair. Scalars become StringValue, and
 * structured values become JsonStringValue together with their serializer. Each pair's override
 * flag is read from the override set only when the list is built, so a new override shows as
 * overridden only after a later rebuild.
 */
package fm.here.advanced.features.config

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import com.jakewharton.processphoenix.ProcessPhoenix
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.advanced.features.config.DynamicConfig.Event
import fm.here.advanced.features.config.DynamicConfig.State
import fm.here.advanced.features.config.DynamicConfig.State.Value as Config
import fm.here.config.ConfigCatProxy
import fm.here.config.LobbyBackgroundConfig
import fm.here.config.SoundEffectsConfig
import fm.here.config.WebRtcStatsConfig
import fm.here.config.toConfig
import fm.here.core.config.DynamicConfig
import fm.here.core.data.BoardId
import fm.here.core.data.HttpsUrl
import fm.here.core.data.immutableListOf
import fm.here.uicore.util.retainedFlowState
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer

/**
 * The navigator is used only for GoBack, and the context only for the restart.
 */
class DynamicConfigPresenter(
  private val context: Context,
  private val configCatOverrides: ConfigCatOverrides,
  private val configCatProxy: ConfigCatProxy,
  private val dynamicConfig: DynamicConfig,
  private val navigator: Navigator,
) : Presenter<State> {

  @Composable
  override fun present(): State {
    val scope = rememberCoroutineScope()

    // This is evaluated on each composition and passed only as the starting value, so the list can
    // be shown before the refresh flow emits.
    val initialConfig = dynamicConfig.getConfigValues(configCatOverrides)
    // Each refresh emission discards the event payload and re-reads all values, which also
    // re-checks which names are currently overridden.
    val config = retainedFlowState(initialConfig) {
      configCatProxy.onRefreshed
        .map { dynamicConfig.getConfigValues(configCatOverrides) }
    }

    // Override events launch in the composition's coroutine scope, so pending work is cancelled if
    // the presenter leaves composition. GoBack and Restart run directly on the calling thread.
    // Restart uses ProcessPhoenix to relaunch the whole app process.
    return State(
      configValues = config.value,
    ) { event ->
      when (event) {
        is Event.OverrideInt -> scope.launch { configCatOverrides.override(event.name, event.value) }
        is Event.OverrideString -> scope.launch { configCatOverrides.override(event.name, event.value) }
        is Event.GoBack -> navigator.pop()
        is Event.Restart -> ProcessPhoenix.triggerRebirth(context)
      }
    }
  }

  companion object {
    /**
     * Returns a list of [Pair]s of the potential dynamicConfig config values that can be overridden. The
     * [Pair]s are stored as (name to value) of the config.
     */
    private fun DynamicConfig.getConfigValues(overrides: ConfigCatOverrides): PersistentList<Pair<String, Config>> =
      immutableListOf(
        callingBackgroundImage.asImagePair("callingBackgroundImage", overrides),
        createGroupImage.asImagePair("createGroupImage", overrides),
        createGroupHeaderImage.asImagePair("createGroupHeaderImage", overrides),
        emptyGroupsImage1.asImagePair("emptyGroupsImage1", overrides),
        emptyGroupsImage2.asImagePair("emptyGroupsImage2", overrides),
        groupsFeedbackSuccess.asNullableStringPair("groupsFeedbackSuccess", overrides),
        lobbyBackgroundConfig.toConfig().asPair("lobbyBackgroundConfig", overrides),
        newbieRoomId.asRoomIdPair("newbieRoomId", overrides),
        noFriendRequestsImage.asImagePair("noFriendRequestsImage", overrides),
        noFriendsImage.asImagePair("noFriendsImage", overrides),
        reservedRoutes.asPair("reservedRoutes", overrides),
        soundEffects.toConfig().asPair("soundEffects", overrides),
        technicalDifficultiesImage.asImagePair("technicalDifficultiesImage", overrides),
        templateBuildImage.asImagePair("templateBuildImage", overrides),
        templateNewbieImage.asImagePair("templateNewbieImage", overrides),
        templateSurpriseImage.asImagePair("templateSurpriseImage", overrides),
        videoCountLimit.asPair("videoCountLimit", overrides),
        webRtcStats.toConfig().asPair("webRtcStats", overrides),
        youTubeSearchBackground.asImagePair("youTubeSearchBackground", overrides),
        youTubeSearchNoResults.asImagePair("youTubeSearchNoResults", overrides),
        youTubeSearchStart.asImagePair("youTubeSearchStart", overrides),
        youTubeSuggestionsBackground.asImagePair("youTubeSuggestionsBackground", overrides),
      )

    /**
     * A missing URL is shown as the literal text "<null>", so null is not rendered as blank. For
     * example, a null value yields ("groupsFeedbackSuccess", StringValue("<null>", ...)).
     */
    private fun HttpsUrl?.asNullableStringPair(name: String, overrides: ConfigCatOverrides) = Pair(
      name,
      Config.StringValue(
        value = this?.stringValue ?: "<null>",
        isOverridden = overrides.overrides.value.contains(name),
      ),
    )

    /**
     * Only the board's token string is shown, not the whole BoardId.
     */
    private fun BoardId.asRoomIdPair(name: String, overrides: ConfigCatOverrides) = Pair(
      name,
      Config.StringValue(
        value = this.token,
        isOverridden = overrides.overrides.value.contains(name),
      ),
    )

    /**
     * Unlike asNullableStringPair, this needs a non-null URL and shows its string form as it is.
     */
    private fun HttpsUrl.asImagePair(name: String, overrides: ConfigCatOverrides) = Pair(
      name,
      Config.StringValue(
        value = this.stringValue,
        isOverridden = overrides.overrides.value.contains(name),
      ),
    )

    /**
     * The number is shown as decimal text, so 4 becomes "4".
     */
    private fun Int.asPair(name: String, overrides: ConfigCatOverrides) = Pair(
      name,
      Config.StringValue(
        value = this.toString(),
        isOverridden = overrides.overrides.value.contains(name),
      ),
    )

    /**
     * Sets keep their structure by being passed with a String set serializer instead of being
     * flattened to text here.
     */
    private fun Set<String>.asPair(name: String, overrides: ConfigCatOverrides) = Pair(
      name,
      Config.JsonStringValue(this, SetSerializer(String.serializer()), overrides.overrides.value.contains(name)),
    )

    /**
     * This receives the result of toConfig(), and the asPair overload is chosen by receiver type.
     */
    private fun LobbyBackgroundConfig.asPair(name: String, overrides: ConfigCatOverrides) = Pair(
      name,
      Config.JsonStringValue(this, LobbyBackgroundConfig.serializer(), overrides.overrides.value.contains(name)),
    )

    /**
     * This has the same shape as the LobbyBackgroundConfig overload, but uses the
     * SoundEffectsConfig serializer.
     */
    private fun SoundEffectsConfig.asPair(name: String, overrides: ConfigCatOverrides) = Pair(
      name,
      Config.JsonStringValue(this, SoundEffectsConfig.serializer(), overrides.overrides.value.contains(name)),
    )

    /**
     * As with the other structured overloads, the flag is true only if this exact name is in the
     * current override set.
     */
    private fun WebRtcStatsConfig.asPair(name: String, overrides: ConfigCatOverrides) = Pair(
      name,
      Config.JsonStringValue(this, WebRtcStatsConfig.serializer(), overrides.overrides.value.contains(name)),
    )
  }
}
