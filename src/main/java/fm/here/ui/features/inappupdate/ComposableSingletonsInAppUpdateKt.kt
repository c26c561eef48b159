/*
 * Holds composable lambdas as single shared values: two show the update title and message text,
 * and one renders InAppUpdateDialog with empty callbacks for previews.
 */
package fm.here.ui.features.inappupdate

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import fm.here.design.components.Text
import fm.here.ui.R

// Composable lambda constants used by the in-app update dialog
@Suppress("MemberVisibilityCanBePrivate", "FunctionName", "ObjectPropertyName", "unused")
object `ComposableSingletonsInAppUpdateKt` {
    /**
     * Text is read through stringResource at composition time, so it follows the current
     * configuration's resources.
     */
    internal val titleText: @Composable () -> Unit = @Composable {
        Text(stringResource(R.string.app_update_ready_title))
    }
    internal val messageText: @Composable () -> Unit = @Composable {
        Text(stringResource(R.string.app_update_ready_message))
    }
    // Dialog with no-op callbacks
    internal val dialogPreview: @Composable () -> Unit = @Composable {
        // remember keeps the same empty lambda across recompositions, so the dialog gets stable
        // callback instances.
        val onUpdate: () -> Unit = remember { {} }
        val onLater: () -> Unit = remember { {} }
        InAppUpdateDialog(
            onDismissRequest = onLater,
            onConfirm = onUpdate
        )
    }
}
