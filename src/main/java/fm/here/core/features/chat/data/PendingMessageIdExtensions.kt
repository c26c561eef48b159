/*
 * Converts a pending message id to and from the API type, or into a MessageId, keeping the same
 * token.
 */
package fm.here.core.features.chat.data

import fm.here.api.features.chat.data.PendingMessageId as ApiPendingMessageId

fun ApiPendingMessageId.toCore(): PendingMessageId = PendingMessageId(token)
fun PendingMessageId.toApi(): ApiPendingMessageId = ApiPendingMessageId(token)
fun PendingMessageId.toMessageId(): MessageId = MessageId(token)
