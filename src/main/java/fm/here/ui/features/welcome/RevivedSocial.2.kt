package fm.here.ui.features.welcome

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.api.features.social.service.LocalPerson
import fm.here.core.features.social.RevivedChatsManager
import fm.here.design.components.Button
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TopBar
import fm.here.ui.R

// New-group screen: back handling, a scaffold with a top bar, the action button and the friend list.
@Composable
fun RevivedNewGroup(
    draft: RevivedChatsManager.GroupDraft,
    friends: List<LocalPerson>,
    enabled: Boolean,
    manager: RevivedChatsManager,
) {
    // Cancelling is blocked while the draft is saving, so a back press during a save never cancels
    // the group. The top bar's back action applies the same rule.
    BackHandler(enabled = !draft.saving) { manager.cancelGroup() }
    Scaffold(
        topBar = topBar@{ padding ->
            TopBar(
                title = stringResource(R.string.revived_group_new),
                onBack = { if (!draft.saving) manager.cancelGroup() },
                modifier = Modifier.padding(padding),
            )
        },
        bottomBar = bottomBar@{ padding ->
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(padding)
                        .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The error line appears above the button only when the draft holds an error.
                draft.error?.let { error ->
                    Text(socialErrorText(error), fontSize = 14.sp)
                }
                // The button needs every condition: the screen is enabled, no save is running, and
                // at least one member is picked. During a save it stays disabled and shows its
                // loading state.
                Button(
                    onClick = manager::cancelGroup,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled && !draft.saving && draft.memberIds.isNotEmpty(),
                    loading = draft.saving,
                ) {
                    Text(stringResource(R.string.revived_group_new))
                }
            }
        },
        content = contentPaddingValues@{ padding ->
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = padding,
            ) { newGroupLazyContent(friends, draft, manager, enabled, this) }
        },
    )
}
