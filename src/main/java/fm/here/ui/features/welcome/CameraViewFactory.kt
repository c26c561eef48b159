/*
 * Adapts a MediaPreview into a function that builds its camera view for any given Context.
 */
package fm.here.ui.features.welcome

import android.content.Context
import android.view.View
import fm.here.webrtc.MediaPreview

private class CameraViewFactory(private val preview: MediaPreview) : Function1<Context, View> {
    override fun invoke(context: Context): View = preview.createCameraView(context)
}
