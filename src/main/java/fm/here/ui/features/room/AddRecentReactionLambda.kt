/*
 * Records a customized reaction in analytics and saves it to the front of the user's recent
 * reactions, keeping at most 30.
 */
package fm.here.ui.features.room

import androidx.compose.runtime.State
import fm.here.core.data.UpdatableField
import fm.here.core.features.profile.data.UserProfile

internal suspend fun RoomPresenter.addRecentReactionLambda(
  event: Room.Event,
  ownProfile: State<UserProfile?>,
) {
  (event as Room.Event.AddRecentReaction).let { e ->
    analytics.roomReactionCustomized(e.emoji.value)
    // Throws if the own profile has not loaded yet.
    val myProfile = ownProfile.value!!
    userProfileRepository.update(
      recentReactions = UpdatableField.update(
        (myProfile.recentReactions.toMutableList().also { it.add(0, e.emoji) }).take(30)
      )
    )
  }
}
