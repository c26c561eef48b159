/*
 * Private aliases let this file name Event and ReactionRow unqualified.
 */
package fm.here.ui.features.chats.chat

private typealias Event = ChatMessageOptions.Event
private typealias ReactionRow = ChatMessageOptions.ReactionRow
