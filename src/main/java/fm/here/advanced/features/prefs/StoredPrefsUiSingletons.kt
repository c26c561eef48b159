/*
 * Holds composable lambdas as values of one object, so each lambda is created once and the same
 * instance is reused by every caller. It provides three delete-forever icons labelled "Clear",
 * "true" and "false" text slots for row content, and a preview of StoredPrefsContent with sample
 * prefs.
 */
package fm.here.advanced.features.prefs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource

import fm.here.advanced.R
import fm.here.core.data.immutableListOf
import fm.here.design.components.Icon
import fm.here.design.components.Text

internal object StoredPrefsUiSingletons {
    val clearIcon = @Composable {
        Icon(painterResource(R.drawable.ic_delete_forever), contentDescription = "Clear")
    }

    /**
     * Starts from State.EMPTY and replaces only prefs with three entries, two strings and one
     * boolean; remember keeps each update function reference the same across recompositions.
     */
    val storedPrefsContentPreview = @Composable {
        StoredPrefsContent(
            state = StoredPrefs.State.EMPTY.copy(
                prefs = immutableListOf(
                    "environmentId" to StoredPrefs.State.Value.StringValue(
                        value = "PRODUCTION",
                        updateAction = remember { StoredPrefs.Event::SetEnvironmentId },
                    ),
                    "enableDetailedLogging" to StoredPrefs.State.Value.BooleanValue(
                        value = false,
                        updateAction = remember { StoredPrefs.Event::SetDetailedLogging },
                    ),
                    "lastFlexibleVersion" to StoredPrefs.State.Value.StringValue(
                        value = "1.2.3.4",
                        updateAction = remember { StoredPrefs.Event::SetLastFlexibleVersion },
                    ),
                ),
            ),
        )
    }

    /**
     * Same icon and label as clearIcon, held as a separate lambda instance.
     */
    val clearIconSecond = @Composable {
        Icon(painterResource(R.drawable.ic_delete_forever), contentDescription = "Clear")
    }

    val clearIconThird = @Composable {
        Icon(painterResource(R.drawable.ic_delete_forever), contentDescription = "Clear")
    }

    /**
     * The RowScope receiver lets this lambda fill a slot that expects row content.
     */
    val falseText: @Composable RowScope.() -> Unit = {
        Text("false")
    }

    val trueText: @Composable RowScope.() -> Unit = {
        Text("true")
    }

}
