/*
 * Converts presence colors between the core enum and the API enum, mapping each name to the same
 * name in both directions, so a round trip returns the original value.
 */
package fm.here.core.features.room.data

import fm.here.api.features.room.data.PresenceColor as ApiPresenceColor

/**
 * Unknown maps across like any other constant and is not filtered out here.
 */
fun PresenceColor.toApi(): ApiPresenceColor = when (this) {
    PresenceColor.Green -> ApiPresenceColor.Green
    PresenceColor.Magenta -> ApiPresenceColor.Magenta
    PresenceColor.Yellow -> ApiPresenceColor.Yellow
    PresenceColor.Orange -> ApiPresenceColor.Orange
    PresenceColor.Lime -> ApiPresenceColor.Lime
    PresenceColor.Seafoam -> ApiPresenceColor.Seafoam
    PresenceColor.Blue -> ApiPresenceColor.Blue
    PresenceColor.Violet -> ApiPresenceColor.Violet
    PresenceColor.Unknown -> ApiPresenceColor.Unknown
}

/**
 * The when has no else branch, so adding a constant to the API enum breaks compilation until a
 * branch is added here.
 */
fun ApiPresenceColor.toCore(): PresenceColor = when (this) {
    ApiPresenceColor.Green -> PresenceColor.Green
    ApiPresenceColor.Magenta -> PresenceColor.Magenta
    ApiPresenceColor.Yellow -> PresenceColor.Yellow
    ApiPresenceColor.Orange -> PresenceColor.Orange
    ApiPresenceColor.Lime -> PresenceColor.Lime
    ApiPresenceColor.Seafoam -> PresenceColor.Seafoam
    ApiPresenceColor.Blue -> PresenceColor.Blue
    ApiPresenceColor.Violet -> PresenceColor.Violet
    ApiPresenceColor.Unknown -> PresenceColor.Unknown
}
