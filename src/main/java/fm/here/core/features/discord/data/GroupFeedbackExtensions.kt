/*
 * Turns hub or room feedback into Discord message content: a header naming the sender, the target
 * and the app version, then the feedback on the next line.
 */
package fm.here.core.features.discord.data

import fm.here.api.features.discord.data.DiscordMessageContent

fun GroupFeedback.toApi(): DiscordMessageContent =
  DiscordMessageContent(
    discordMessage =
      "${user.displayName} (`${user.email}`, ${user.id.token}) about hub (${groupId.value}) from Android app ${buildConfig.appVersion}:\n$feedbackMessage",
  )

/**
 * Uses the same layout as the hub message, but labels the target as a room and identifies it by
 * the room's token instead of a value.
 */
fun RoomFeedback.toApi(): DiscordMessageContent =
  DiscordMessageContent(
    discordMessage =
      "${user.displayName} (`${user.email}`, ${user.id.token}) about room (${roomId.token}) from Android app ${buildConfig.appVersion}:\n$feedbackMessage",
  )
