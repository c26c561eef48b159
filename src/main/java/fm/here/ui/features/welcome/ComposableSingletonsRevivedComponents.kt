/*
 * Defines three private composable lambdas with row or column receivers that emit nothing; because
 * they are private, only code in this file can reach them.
 */
package fm.here.ui.features.welcome

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Suppress("UnusedReceiverParameter")
private val revivedComponentsRowContent: @Composable RowScope.() -> Unit = {}

@Suppress("UnusedReceiverParameter")
private val revivedComponentsColumnContent: @Composable ColumnScope.() -> Unit = {}

@Suppress("UnusedReceiverParameter")
private val revivedComponentsColumnContentTwo: @Composable ColumnScope.() -> Unit = {}
