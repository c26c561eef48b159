/*
 * Converts Janus session ids between API, core and raw ULong forms, carrying the same token.
 */
package fm.here.core.features.room.data

import fm.here.api.features.room.data.JanusSessionId as AbJanusSessionId

fun JanusSessionId.toApi(): AbJanusSessionId = AbJanusSessionId(token)

fun ULong.toCore(): JanusSessionId = JanusSessionId(this)

fun AbJanusSessionId.toCore(): JanusSessionId = JanusSessionId(token)
