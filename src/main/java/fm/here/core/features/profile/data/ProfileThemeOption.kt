/*
 * Holds one selectable profile theme: an id, a display name and a full set of non-null colors,
 * made Parcelable so it can travel in Android bundles.
 */
package fm.here.core.features.profile.data

import android.os.Parcelable
import androidx.compose.ui.graphics.Color
import fm.here.core.data.Brush
import kotlinx.parcelize.Parcelize

@Parcelize
data class ProfileThemeOption(
    val id: ProfileThemeOptionId,
    val name: String,
    val colors: ProfileTheme.Colors,
) : Parcelable {

    companion object {
        /**
         * Placeholder option with the empty id, a blank name and fixed black, white and gray
         * colors.
         */
        val EMPTY = ProfileThemeOption(
            id = ProfileThemeOptionId.EMPTY,
            name = "",
            colors = ProfileTheme.Colors(
                primaryBackground = Brush.SolidColor(Color.Black),
                primaryForeground = Color.White,
                secondaryForeground = Color.White,
                secondaryBackground = Color.Gray,
            )
        )
    }
}
