/*
 * Lowercases hand types for analytics, except MiddleFinger, which stays camelCase as
 * "middleFinger".
 */
package fm.here.analytics.util

import fm.here.core.features.room.data.RoomEvent.HandPosition.HandType

val HandType.serialName
    get() = when (this) {
        HandType.Paper -> "paper"
        HandType.Rock -> "rock"
        HandType.Scissors -> "scissors"
        HandType.MiddleFinger -> "middleFinger"
        HandType.Mitten -> "mitten"
    }
