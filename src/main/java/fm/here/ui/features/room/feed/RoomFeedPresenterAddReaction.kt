/*
 * Adds or removes the emoji reaction on the double-clicked message; any other event type fails the
 * cast.
 */
package fm.here.ui.features.room.feed

import fm.here.core.data.Reaction

internal suspend inline fun RoomFeedPresenter.addReaction(event: RoomFeed.Event, emoji: Reaction.Emoji) {
    val item = (event as RoomFeed.Event.OnMessageDoubleClick).feedItem
    roomFeedItemRepository.addOrRemoveReaction(item.id, emoji)
}
