/*
 * Appends a CrashContextModifier with the given tag to this modifier chain.
 */
@file:JvmName("CrashContextModifierKt")

package fm.here.uicore.util

import androidx.compose.ui.Modifier

fun Modifier.crashContext(
    tag: String
): Modifier {
    return this.then(
        CrashContextModifier(tag = tag)
    )
}
