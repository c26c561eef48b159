/*
 * Parcelable custom chat sound in which every field may be null. createdAt is written with
 * InstantParceler, because parcelize needs a custom parceler for the kotlinx Instant type.
 */
package fm.here.core.features.room.data

import android.os.Parcelable

import fm.here.base.data.UserId
import fm.here.core.data.Url
import fm.here.core.parceler.InstantParceler

import kotlinx.datetime.Instant
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith

@Parcelize
data class RoomCustomChatSound(
    val createdAt: @WriteWith<InstantParceler> Instant?,
    val soundUrl: Url?,
    val trigger: String?,
    val uploaderId: UserId?,
) : Parcelable
