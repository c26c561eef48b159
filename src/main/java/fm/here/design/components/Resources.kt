package fm.here.design.components

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

private const val ResourceDir = "composeResources/fm.here.design.components"

/**
 * Multiplatform drawables of this package, read from the module's resources.
 */
@OptIn(InternalResourceApi::class)
internal object Resources {
    object drawable {
        val fm_here_compose_design_ic_location: DrawableResource = drawable("fm_here_compose_design_ic_location")
        val fm_here_compose_design_ic_arrow_right: DrawableResource = drawable("fm_here_compose_design_ic_arrow_right")

        private fun drawable(name: String) = DrawableResource(
            "drawable:$name",
            setOf(ResourceItem(emptySet(), "$ResourceDir/drawable/$name.xml", -1, -1)),
        )
    }
}

/**
 * Multiplatform strings of this package; each is one line of values/strings.commonMain.cvr, found
 * by its byte offset and size.
 */
@OptIn(InternalResourceApi::class)
internal object StringResources {
    val LocationPermissionError: StringResource = StringResource(
        "string:LocationPermissionError",
        "LocationPermissionError",
        setOf(ResourceItem(emptySet(), "$ResourceDir/values/strings.commonMain.cvr", 0, 71)),
    )
}
