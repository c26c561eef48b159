/*
 * Defines one private row-scoped composable lambda that emits nothing.
 */
package fm.here.ui.features.welcome

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Suppress("UnusedReceiverParameter")
private val revivedHomeRowContent: @Composable RowScope.() -> Unit = {}
