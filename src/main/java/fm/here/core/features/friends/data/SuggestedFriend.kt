/*
 * A user suggested as a friend plus why, parcelable via Parcelize.
 */
package fm.here.core.features.friends.data

import android.os.Parcelable
import fm.here.core.data.UserSummary
import kotlinx.parcelize.Parcelize

@Parcelize
data class SuggestedFriend(
    val user: UserSummary,
    val source: SuggestionSource
) : Parcelable
