/*
 * A navigation destination that opens the video editor as a bottom modal sheet for the video at
 * uri and declares VideoEditor.Result as the type it returns to its caller.
 */
package fm.here.ui.features.videoeditor

import android.net.Uri
import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult
import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoEditorSheet(
    val uri: Uri,
) : Destination(
    ModalSheetOrigin.Bottom,
), DestinationForResult<VideoEditor.Result> {

    override fun resultType() = VideoEditor.Result::class
}
