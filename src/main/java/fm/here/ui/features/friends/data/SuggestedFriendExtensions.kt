/*
 * Converts a core suggested friend to the UI model by mapping its user to design form.
 */
package fm.here.ui.features.friends.data

import fm.here.core.features.friends.data.SuggestedFriend as CoreSuggestedFriend
import fm.here.uicore.data.toDesign

fun CoreSuggestedFriend.toUi(): SuggestedFriend =
    SuggestedFriend(user.toDesign(), source)
