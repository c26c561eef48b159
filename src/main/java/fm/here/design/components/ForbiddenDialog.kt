/*
 * Shows an alert that a feature is locked, driven by a state holder. rememberForbiddenDialogState
 * keeps one ForbiddenDialogState across recompositions. The state overload passes the holder's
 * text and its dismiss callback to the stateless overload. The dialog shows while that text is
 * non-null, and both OK and an outside dismiss clear it.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fm.here.design.R
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.PreviewDesign

@Composable
fun rememberForbiddenDialogState(): ForbiddenDialogState {
    return remember { ForbiddenDialogState() }
}

@Composable
fun ForbiddenDialog(state: ForbiddenDialogState) {
    ForbiddenDialog(state.what, state::dismiss)
}

@Composable
fun ForbiddenDialog(what: String?, onDismiss: () -> Unit) {
    // Nothing is shown while no feature is locked
    val what = what ?: return

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AlertDialogButton(
                text = "OK",
                style = AlertDialogButtonStyle.Emphasized,
                onClick = onDismiss
            )
        },
        title = {
            Text("Locked")
        },
        text = {
            Text(stringResource(R.string.feature_is_locked, what))
        }
    )
}

@PreviewDesign
@Composable
private fun ForbiddenDialogPreview() {
    PreviewSurface(Modifier.fillMaxSize()) {
        ForbiddenDialog(what = "Preview", onDismiss = {})
    }
}
