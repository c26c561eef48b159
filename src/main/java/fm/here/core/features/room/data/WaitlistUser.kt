/*
 * Pairs a user id with its waitlist state, parcelable for Android bundles.
 */
package fm.here.core.features.room.data

import android.os.Parcelable

import fm.here.base.data.UserId

import kotlinx.parcelize.Parcelize

@Parcelize
data class WaitlistUser(
    val userId: UserId,
    val state: WaitlistState,
) : Parcelable
