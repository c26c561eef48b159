/*
 * Maps the core mood, its theme and its theme colors onto the design types level by level. A null
 * theme or null colors stays null, while text, font and colors pass through unchanged.
 */
@file:JvmName("MoodExtensionsKt")

package fm.here.uicore.data

import fm.here.design.components.profile.Mood
import fm.here.core.features.profile.data.Mood as HereMood

public fun HereMood.toDesign(): Mood = Mood(
    text = text,
    theme = theme?.toDesign()
)

public fun HereMood.Theme.toDesign(): Mood.Theme = Mood.Theme(
    colors = colors?.toDesign(),
    primaryFont = primaryFont
)

public fun HereMood.Theme.Colors.toDesign(): Mood.Theme.Colors = Mood.Theme.Colors(
    primaryForeground = primaryForeground,
    primaryBackground = primaryBackground
)
