/*
 * Parcelable chat sound that pairs a text trigger with an optional sound URL, identified by its
 * id.
 */
package fm.here.core.features.room.data

import android.os.Parcelable

import fm.here.core.data.Url

import kotlinx.parcelize.Parcelize

@Parcelize
data class RoomChatSound(
    val id: ChatSoundId,
    val trigger: String,
    val soundUrl: Url?,
) : Parcelable
