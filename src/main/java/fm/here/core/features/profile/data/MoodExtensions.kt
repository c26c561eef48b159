/*
 * Converts moods between the API model and the core model in both directions, descending through
 * theme and colors and keeping each absent level null. Color values go through the imported toCore
 * and toApi converters, and toApi builds the nested API objects inline rather than through
 * per-level helpers.
 */
package fm.here.core.features.profile.data

import fm.here.core.data.toCore
import fm.here.core.data.toApi

fun fm.here.api.features.profile.data.Mood.toCore(): Mood {
    return Mood(
        text = text,
        theme = theme?.toCore()
    )
}

fun fm.here.api.features.profile.data.Mood.Theme.toCore(): Mood.Theme {
    return Mood.Theme(
        colors = colors?.toCore(),
        primaryFont = primaryFont
    )
}

fun fm.here.api.features.profile.data.Mood.Theme.Colors.toCore(): Mood.Theme.Colors {
    // Named arguments keep this background-first listing from swapping the two colors.
    return Mood.Theme.Colors(
        primaryBackground = primaryBackground?.let { it.toCore() },
        primaryForeground = primaryForeground?.let { it.toCore() }
    )
}

fun Mood.toApi(): fm.here.api.features.profile.data.Mood {
    return fm.here.api.features.profile.data.Mood(
        text,
        theme = theme?.let {
            fm.here.api.features.profile.data.Mood.Theme(
                primaryFont = it.primaryFont,
                colors = it.colors?.let {
                    fm.here.api.features.profile.data.Mood.Theme.Colors(
                        primaryBackground = it.primaryBackground?.let { it.toApi() },
                        primaryForeground = it.primaryForeground?.let { it.toApi() }
                    )
                }
            )
        }
    )
}
