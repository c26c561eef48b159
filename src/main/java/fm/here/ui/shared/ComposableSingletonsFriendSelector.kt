package fm.here.ui.shared

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.friends.FriendRow

// 1dp placeholder item
internal val itemLambda: @Composable (LazyItemScope) -> Unit = { Box(Modifier.size(1.dp)) }

// Friend row with empty trailing content
internal val userLambda: @Composable (LazyItemScope, UserSummary) -> Unit = { _, user ->
  FriendRow(user = user) {}
}
