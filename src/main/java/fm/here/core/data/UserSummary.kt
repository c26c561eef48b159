/*
 * Parcelable user summary with optional name, username and images; EMPTY uses UserId.EMPTY,
 * all-null optional fields and Unknown online status as a placeholder.
 */
package fm.here.core.data

import android.os.Parcelable
import fm.here.base.data.UserId
import kotlinx.parcelize.Parcelize

@Parcelize
data class UserSummary(
    val id: UserId,
    val displayName: String?,
    val username: String?,
    val avatar: ImageData?,
    val background: ImageData?,
    val onlineStatus: OnlineStatus
) : Parcelable {
    companion object {

        val EMPTY = UserSummary(
            id = UserId.EMPTY,
            displayName = null,
            username = null,
            avatar = null,
            background = null,
            onlineStatus = OnlineStatus.Unknown
        )

    }

}
