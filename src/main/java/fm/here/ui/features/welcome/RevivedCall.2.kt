package fm.here.ui.features.welcome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fm.here.design.components.Text
import fm.here.ui.R

// Card content: the "unavailable" message above a row of room actions.
@Composable
private fun ColumnScope.revivedCallContent(
    roomActions: @Composable RowScope.() -> Unit
) {
  // Emitted into the caller's ColumnScope, so the message stacks above the action row.
  Text(stringResource(R.string.revived_call_unavailable))
  // roomActions runs in this RowScope, so the actions sit 8dp apart with their tops aligned.
  Row(
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.Top,
      content = roomActions,
  )
}
