/*
 * Stand-in for the phone's audio outputs (a device the host, Robolectric, has only as an empty shadow): the built-in
 * earpiece and speaker, offered for calls, with the earpiece in use, as on a phone with nothing plugged in.
 */
package fm.here.stubs.devices

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.util.ReflectionHelpers

object AudioOutputs {
    /** AudioPort.ROLE_SINK (hidden): the port plays sound. */
    private const val ROLE_SINK = 2

    fun install(context: Context) {
        val audio = checkNotNull(context.getSystemService(AudioManager::class.java))
        val outputs = listOf(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).map { type ->
            AudioDeviceInfoBuilder.newBuilder().setType(type).build()
                .also { ReflectionHelpers.setField(ReflectionHelpers.getField(it, "mPort"), "mRole", ROLE_SINK) }
        }
        shadowOf(audio).run {
            setOutputDevices(outputs)
            setAvailableCommunicationDevices(outputs)
        }
        audio.setCommunicationDevice(outputs.first())
    }
}
