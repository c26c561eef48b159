package fm.here.ui.features.welcome

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import fm.here.api.features.social.service.LocalPerson
import fm.here.core.features.social.RevivedChatsManager
import fm.here.design.components.TopBar
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.R

// ---------------------------------------------------------------------------
// Conversation screen
// ---------------------------------------------------------------------------

/**
 * One revived chat: header with title, back, refresh and (for groups) settings actions,
 * followed by the message list and composer.
 */
@Composable
fun RevivedConversation(
    conversation: RevivedChatsManager.Conversation,
    friend: LocalPerson?,
    chatId: String?,
    title: String,
    onOpenProfile: ((LocalPerson) -> Unit)?,
    manager: RevivedChatsManager,
    canLeave: Boolean,
    enabled: Boolean,
) {
    // These states use remember, not rememberSaveable, so they reset on configuration change.
    var groupSettings by remember { mutableStateOf(false) }
    // This is nullable so null stays distinct from both true and false.
    var gifPicker by remember { mutableStateOf<Boolean?>(null) }
    var optionsFor by remember { mutableStateOf<String?>(null) }
    var pendingPhoto by remember { mutableStateOf<Uri?>(null) }
    var stickerMaker by remember { mutableStateOf(false) }
    var pendingSticker by remember { mutableStateOf<Bitmap?>(null) }

    // Header, padded by the insets its host passes in. A chat with a custom background gets a
    // solid bar so the title stays readable.
    val topBar: @Composable (PaddingValues) -> Unit = {
        TopBar(
            title = {
                val members = conversation.members.values
                val subtitle = if (friend == null) {
                    // The count is passed twice: once to pick the plural form and once as the
                    // number shown in the text. For example, memberCount 1 selects the singular
                    // form. Only groups (friend == null) get a subtitle.
                    pluralStringResource(
                        R.plurals.revived_group_members,
                        conversation.memberCount,
                        conversation.memberCount,
                    )
                } else null
                // Tapping a 1:1 chat's title opens the friend's profile.
                val titleModifier = if (friend != null && onOpenProfile != null) {
                    // The title is made clickable only when there is both a friend and a callback.
                    // Otherwise it stays a plain, non-interactive title. Role.Button lets
                    // accessibility services announce it as a button.
                    Modifier.clickable(role = Role.Button) { onOpenProfile(friend) }
                } else Modifier
                RevivedChatTitle(friend, members, chatId, title, subtitle, titleModifier)
            },
            modifier = Modifier.padding(it),
            navigationIcon = {
                RevivedIconAction(
                    Icons.arrowBack,
                    stringResource(R.string.revived_messages_back),
                    manager::back,
                    canLeave,
                )
            },
            actions = {
                RevivedIconAction(
                    Icons.replay,
                    stringResource(R.string.revived_messages_refresh),
                    manager::refresh,
                    enabled && chatId != null && !conversation.loading,
                )
                if (friend == null && conversation.groupId != null) {
                    // Settings only appears for a group with a groupId. Unlike refresh, it is
                    // gated just by enabled.
                    RevivedIconAction(
                        Icons.settings,
                        stringResource(R.string.revived_group_settings),
                        { groupSettings = true },
                        enabled,
                    )
                }
            },
            backgroundColor = if (conversation.backgroundUrl != null) ColorPalette.mostlyPurple
            else Color.Transparent,
        )
    }
}
