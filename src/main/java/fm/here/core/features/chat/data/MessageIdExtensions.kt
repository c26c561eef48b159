/*
 * Converts message ids between the api and core types by copying the token string.
 */
package fm.here.core.features.chat.data

fun fm.here.api.features.chat.data.MessageId.toCore(): MessageId {
    return MessageId(token)
}

fun MessageId.toApi(): fm.here.api.features.chat.data.MessageId {
    return fm.here.api.features.chat.data.MessageId(token)
}
