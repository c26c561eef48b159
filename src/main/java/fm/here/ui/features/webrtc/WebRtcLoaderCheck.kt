/*
 * Shows a blocking dialog asking the user to reinstall when the given WebRtcLoader reports it is
 * not initialized, and shows nothing otherwise. The dialog cannot be closed by back press, an
 * outside tap or a dismiss request. Its only button finishes the hosting activity's task and then
 * ends the process. The activity is found by unwrapping the composition's context.
 */
package fm.here.ui.features.webrtc

import android.app.Activity
import android.content.ContextWrapper
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.window.DialogProperties
import fm.here.design.components.AlertDialog
import fm.here.design.components.AlertDialogButton
import fm.here.design.components.AlertDialogButtonStyle
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.webrtc.rtc.WebRtcLoader
import kotlin.system.exitProcess

@Composable
fun WebRtcLoaderCheck(
    webRtcLoader: WebRtcLoader,
) {
    if (!webRtcLoader.isInitialized) {
        ReinstallAppDialog()
    }
}

@Composable
private fun ReinstallAppDialog() {
    var context = LocalContext.current
    // Walks down the ContextWrapper chain through baseContext until it reaches an Activity; a
    // context that is neither a wrapper nor an Activity also ends the loop.
    while (context is ContextWrapper) {
        if (context is Activity) {
            break
        }
        context = context.baseContext
    }

    // This is null when the chain holds no Activity, and the button then only exits the process.
    val activity = context as? Activity

    AlertDialog(
        onDismissRequest = { }, // no-op
        confirmButton = {
            AlertDialogButton(
                text = stringResource(R.string.app_reinstall_confirm),
                onClick = {
                    activity?.finishAndRemoveTask()
                    exitProcess(0)
                },
                style = AlertDialogButtonStyle.Emphasized,
            )
        },
        title = {
            Text(stringResource(R.string.app_reinstall_title))
        },
        text = {
            Text(stringResource(R.string.app_reinstall_message))
        },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        )
    )
}

@Composable
@Preview
private fun ReinstallAppDialogPreview() {
    PreviewSurface(Modifier.fillMaxSize()) {
        ReinstallAppDialog()
    }
}
