@file:JvmName("HostTypeKt")

package fm.here.uicore.navigation

import androidx.compose.runtime.compositionLocalOf

/**
 * Without a provider, screens are treated as Root.
 */
val LocalHostType = compositionLocalOf<HostType> { HostType.Root }

fun HostType.isRoot() = this == HostType.Root

fun HostType.isNotRoot() = this != HostType.Root

fun HostType.isEmbedded() = this is HostType.Embedded

fun HostType.isNotEmbedded() = this !is HostType.Embedded

/**
 * Checks if the current navigation context is hosted within a sheet. This traverses up the parent
 * chain to determine if a Sheet exists anywhere in the hierarchy.
 *
 * @return true if the navigation context is within a sheet container, false otherwise
 */
tailrec fun HostType.isInSheet(): Boolean {
  // Recursion ends at the first Sheet or at Root, so an Embedded chain over Root yields false.
  return when (this) {
    HostType.Root -> false
    HostType.Sheet -> true
    is HostType.Embedded -> parent.isInSheet()
  }
}
