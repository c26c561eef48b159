/*
 * Builds the serializable body for a user profile update, where the outer request carries one
 * profile patch and each patch field can hold a mood or theme option.
 */
package fm.here.api.features.profile.data

import fm.here.api.data.UpdatableField
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The encoded body nests every change under the single key profilePatch.
 */
@Serializable
data class UpdateUserProfileRequest(
    val profilePatch: ProfilePatch
) {
    // Fields left at ignore() are omitted from the encoded patch.
    @OptIn(ExperimentalSerializationApi::class)
    @Serializable
    data class ProfilePatch(
        @EncodeDefault(EncodeDefault.Mode.NEVER)
        val mood: UpdatableField<Mood?> = UpdatableField.Companion.ignore(),
        @EncodeDefault(EncodeDefault.Mode.NEVER)
        val profileTheme: UpdatableField<ProfileThemeOptionPatch> = UpdatableField.Companion.ignore()
    )

    /**
     * Colors must always be given. The id may be null, and isCustom falls back to false when the
     * caller omits it or decoded input lacks it.
     */
    @Serializable
    data class ProfileThemeOptionPatch(
        val id: String?,
        val colors: ProfileTheme.Colors,
        val isCustom: Boolean = false
    )
}
