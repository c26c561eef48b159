/*
 * Wraps the design system's AlertDialog into a permission prompt with a caller-supplied title and
 * message and fixed, string-resource button labels.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import fm.here.design.R
import fm.here.design.theme.PreviewSurface

@Composable
fun PermissionAlertDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    title: String,
    message: String
) {
    // onDismiss serves both the dialog's dismiss request and the dismiss button, so callers get
    // one callback for every way of declining; only the emphasized confirm button calls onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AlertDialogButton(
                text = stringResource(R.string.permission_alert_dialog_confirm),
                onClick = onConfirm,
                style = AlertDialogButtonStyle.Emphasized
            )
        },
        dismissButton = {
            AlertDialogButton(
                text = stringResource(R.string.permission_alert_dialog_dismiss),
                onClick = onDismiss
            )
        },
        title = { Text(title) },
        text = {
            Text(message)
        },
    )
}

@Preview
@Composable
private fun PermissionAlertDialogPreview() {
    PreviewSurface(
        modifier = Modifier.fillMaxSize()
    ) {
    }
}
