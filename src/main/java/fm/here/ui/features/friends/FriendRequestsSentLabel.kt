/*
 * Makes a sent-request key by prefixing the user's token with "sent:".
 */
package fm.here.ui.features.friends

import fm.here.base.data.UserId

object FriendRequestsSentLabel : (UserId) -> Any {
	override operator fun invoke(it: UserId) = label(it.token)
	fun label(it: String) = "sent:$it"
}
