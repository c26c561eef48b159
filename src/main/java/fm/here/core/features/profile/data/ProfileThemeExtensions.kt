/*
 * Converts an API profile theme to the core ProfileTheme; the id and font pass through, and colors
 * are kept only when all four convert.
 */
package fm.here.core.features.profile.data

import fm.here.core.data.toCore

fun fm.here.api.features.profile.data.ProfileTheme.toCore(): ProfileTheme {
    // A missing id stays null instead of becoming an empty id.
    val resultId = id?.let(::ProfileThemeOptionId)
    val resultColors = colors?.let {
        // Any null color makes the let yield null, so a missing secondaryBackground gives colors =
        // null but still keeps the id and font.
        val resultPrimaryBackground = it.primaryBackground?.toCore() ?: return@let null
        val resultPrimaryForeground = it.primaryForeground?.toCore() ?: return@let null
        val resultSecondaryForeground = it.secondaryForeground?.toCore() ?: return@let null
        val resultSecondaryBackground = it.secondaryBackground?.toCore() ?: return@let null

        ProfileTheme.Colors(
            primaryBackground = resultPrimaryBackground,
            primaryForeground = resultPrimaryForeground,
            secondaryForeground = resultSecondaryForeground,
            secondaryBackground = resultSecondaryBackground,
        )
    }

    return ProfileTheme(
        id = resultId,
        colors = resultColors,
        primaryFont = primaryFont,
    )
}
