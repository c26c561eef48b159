/*
 * Names the microphone and camera runtime permissions and checks through ContextCompat whether a
 * given permission is granted to a context.
 */
package fm.here.ui.features.welcome

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** The runtime permissions a revived call asks for. */
internal object MediaPermissions {
    const val MIC = Manifest.permission.RECORD_AUDIO
    const val CAMERA = Manifest.permission.CAMERA

    fun hasRuntime(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
