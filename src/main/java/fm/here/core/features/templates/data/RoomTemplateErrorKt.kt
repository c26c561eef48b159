/*
 * Maps any Throwable to FailedToFetch, discarding its type and message.
 */
@file:JvmName("RoomTemplateErrorKt")

package fm.here.core.features.templates.data

public fun Throwable.toRoomTemplateError(): RoomTemplateError = RoomTemplateError.FailedToFetch
