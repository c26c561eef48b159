/*
 * Maps theme options between layers: toCore reads an API option into the core type, and toUpdate
 * turns a core option back into a profile-update patch.
 */
package fm.here.core.features.profile.data

import fm.here.api.features.profile.data.UpdateUserProfileRequest
import fm.here.core.data.toApi
import fm.here.core.data.toCore

/**
 * Each elvis return exits the whole function, so one missing color makes the whole option null,
 * unlike ProfileTheme.toCore, which only drops the colors.
 */
fun fm.here.api.features.profile.data.ProfileThemeOption.toCore(): ProfileThemeOption? {
    return ProfileThemeOption(
        id = ProfileThemeOptionId(id),
        name = name,
        colors = ProfileTheme.Colors(
            primaryForeground = colors.primaryForeground?.toCore() ?: return null,
            primaryBackground = colors.primaryBackground?.toCore() ?: return null,
            secondaryBackground = colors.secondaryBackground?.toCore() ?: return null,
            secondaryForeground = colors.secondaryForeground?.toCore() ?: return null,
        ),
    )
}

fun ProfileThemeOption.toUpdate(): UpdateUserProfileRequest.ProfileThemeOptionPatch {
    // The patch carries only the id token and the four colors; the name is not sent.
    return UpdateUserProfileRequest.ProfileThemeOptionPatch(
        id = id.token,
        colors = fm.here.api.features.profile.data.ProfileTheme.Colors(
            primaryForeground = colors.primaryForeground.toApi(),
            primaryBackground = colors.primaryBackground.toApi(),
            secondaryBackground = colors.secondaryBackground.toApi(),
            secondaryForeground = colors.secondaryForeground.toApi(),
        )
    )
}
