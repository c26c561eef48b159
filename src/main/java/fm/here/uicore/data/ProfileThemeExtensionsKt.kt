/*
 * Maps a core profile theme and its colors onto the design types, and keeps null colors as null.
 */
@file:JvmName("ProfileThemeExtensionsKt")

package fm.here.uicore.data

import fm.here.design.components.profile.ProfileTheme
import fm.here.core.features.profile.data.ProfileTheme as HereProfileTheme

public fun HereProfileTheme.toDesign(): ProfileTheme = ProfileTheme(
    colors = colors?.toDesign(),
    primaryFont = primaryFont
)

/**
 * Only primaryBackground is converted with toCompose; the other three colors pass through as they
 * are.
 */
public fun HereProfileTheme.Colors.toDesign(): ProfileTheme.Colors = ProfileTheme.Colors(
    primaryForeground = primaryForeground,
    primaryBackground = primaryBackground.toCompose(),
    secondaryForeground = secondaryForeground,
    secondaryBackground = secondaryBackground
)
