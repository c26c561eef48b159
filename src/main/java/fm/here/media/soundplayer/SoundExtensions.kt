/*
 * Wraps a Uri as a RemoteSound or AppSound.
 */
@file:JvmName("SoundKt")

package fm.here.media.soundplayer

import android.net.Uri

fun Uri.asRemoteSound(): Sound.RemoteSound{
    return Sound.RemoteSound(this)
}

fun Uri.asAppSound(): Sound.AppSound{
    return Sound.AppSound(this)
}
