/*
 * Presenter for the environment screen. It keeps the user's pending choice in remembered Compose
 * state, starting from the active config, and gives the UI one send callback. Select only changes
 * that choice. GoBack pops the navigator. Restart writes the choice to stored prefs and then
 * restarts the process, so the new environment is read on the next start.
 */
package fm.here.advanced.features.config

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.jakewharton.processphoenix.ProcessPhoenix
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.config.EnvironmentConfigs
import fm.here.config.EnvironmentIds
import fm.here.core.prefs.StoredPrefs

class EnvironmentPresenter(
  private val context: Context,
  private val environmentConfigs: EnvironmentConfigs,
  private val environmentIds: EnvironmentIds,
  private val navigator: Navigator,
  private val storedPrefs: StoredPrefs,
) : Presenter<Environment.State> {

  @Composable
  override fun present(): Environment.State {
    // Survives recomposition but not the process, so after a restart it starts again from
    // environmentConfigs.current.
    var selected by remember { mutableStateOf(environmentConfigs.current) }

    val current = environmentConfigs.current
    val config = selected
    val values = environmentConfigs.values

    val send: (Environment.Event) -> Unit = { event ->
      when (event) {
        is Environment.Event.Select -> {
          selected = event.environmentConfig
        }

        Environment.Event.GoBack -> {
          navigator.pop()
        }

        Environment.Event.Restart -> {
          // The default environment is stored as no override.
          storedPrefs.environmentId.set(
            selected.id.takeIf { it != environmentIds.default }?.stringValue
          )
          ProcessPhoenix.triggerRebirth(context)
        }
      }
    }
    return Environment.State(
      current = current,
      selected = config,
      configs = values,
      send = send,
    )
  }
}
