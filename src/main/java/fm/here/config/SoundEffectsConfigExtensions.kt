/*
 * Converts sound-effect settings in both directions between this module's SoundEffectsConfig,
 * which holds plain strings, and the core EnvironmentConfig sound-effects type, one field at a
 * time for the same ten sounds.
 */
package fm.here.config

import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.toHttpsUrlOrNull

/**
 * Each string goes through toHttpsUrlOrNull, and the safe call means an unset sound stays null
 * instead of reaching that parser.
 */
fun SoundEffectsConfig.toCore(): EnvironmentConfig.UiConfig.SoundEffectsConfig {
    return EnvironmentConfig.UiConfig.SoundEffectsConfig(
        inviteReceived = inviteReceived?.toHttpsUrlOrNull(),
        messageReceived = messageReceived?.toHttpsUrlOrNull(),
        roomAddItem = roomAddItem?.toHttpsUrlOrNull(),
        roomJoin = roomJoin?.toHttpsUrlOrNull(),
        roomLeave = roomLeave?.toHttpsUrlOrNull(),
        roomMessage = roomMessage?.toHttpsUrlOrNull(),
        roomTrash = roomTrash?.toHttpsUrlOrNull(),
        roomWaitlist = roomWaitlist?.toHttpsUrlOrNull(),
        userCardFanOut = userCardFanOut?.toHttpsUrlOrNull(),
        voiceNoteRecorded = voiceNoteRecorded?.toHttpsUrlOrNull(),
    )
}

/**
 * Reads back the string held in each value; a null field stays null, so a sound that is unset in
 * core is also unset here.
 */
fun EnvironmentConfig.UiConfig.SoundEffectsConfig.toConfig(): SoundEffectsConfig {
    return SoundEffectsConfig(
        inviteReceived = inviteReceived?.value,
        messageReceived = messageReceived?.value,
        roomAddItem = roomAddItem?.value,
        roomJoin = roomJoin?.value,
        roomLeave = roomLeave?.value,
        roomMessage = roomMessage?.value,
        roomTrash = roomTrash?.value,
        roomWaitlist = roomWaitlist?.value,
        userCardFanOut = userCardFanOut?.value,
        voiceNoteRecorded = voiceNoteRecorded?.value,
    )
}
