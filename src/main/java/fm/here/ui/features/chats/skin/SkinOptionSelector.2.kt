package fm.here.ui.features.chats.skin

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.core.features.chat.data.ChatBackground
import fm.here.core.features.chat.data.ChatSkin
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Shapes
import fm.here.ui.R
import kotlinx.collections.immutable.ImmutableList

@Composable
fun SkinOptionSelector(
    state: ChatSkinPicker.State,
    onSkinSelect: (ChatSkin) -> Unit,
    onBackgroundSelect: (ChatBackground) -> Unit,
    modifier: Modifier = Modifier,
    onCustomBackgroundSelect: () -> Unit = {},
) {
    // Until the state is Loaded only a spinner shows. Returning here also smart-casts state to
    // Loaded for the rest of the function.
    if (state !is ChatSkinPicker.State.Loaded) {
        Box(
            modifier = modifier,
        ) {
            Spinner(
                modifier = Modifier.align(Alignment.Center),
            )
        }
        return
    }

    // This remember runs only after the early return, so the tab choice is dropped whenever the
    // state leaves Loaded. It comes back as Backgrounds on the next load. Plain remember also
    // loses it when the activity is recreated.
    var currentTab by remember {
        // The middle tab is the default, not the first one in the row.
        mutableStateOf(SkinOptionsTab.Backgrounds)
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconTab(
                icon = painterRes(R.drawable.ic_skin),
                selected = currentTab == SkinOptionsTab.Skins,
                onClick = { currentTab = SkinOptionsTab.Skins },
            )

            Dot(
                size = 4.dp,
            )

            TextTab(
                text = "background",
                selected = currentTab == SkinOptionsTab.Backgrounds,
                onClick = { currentTab = SkinOptionsTab.Backgrounds },
                modifier = Modifier.wrapContentWidth(),
            )

            Dot(
                size = 4.dp,
            )

            IconTab(
                icon = painterRes(R.drawable.ic_bubble),
                selected = currentTab == SkinOptionsTab.Bubbles,
                onClick = { currentTab = SkinOptionsTab.Bubbles },
            )
        }

        // Both grids share the same 8dp content padding, so switching tabs does not shift the
        // items.
        val contentPadding = PaddingValues(8.dp)
        when (currentTab) {
            SkinOptionsTab.Backgrounds -> {
                BackgroundsTabContent(
                    backgrounds = state.backgrounds,
                    selected = state.selectedBackground,
                    onCustomClick = onCustomBackgroundSelect,
                    onClick = onBackgroundSelect,
                    contentPadding = contentPadding,
                )
            }

            SkinOptionsTab.Skins -> {
                SkinsTabContent(
                    skins = state.skins,
                    selected = state.selectedSkin?.id,
                    onClick = onSkinSelect,
                    contentPadding = contentPadding,
                )
            }
            SkinOptionsTab.Bubbles -> {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "coming soon",
                        color = ColorPalette.white,
                    )
                }
            }
        }
    }
}

@Composable
private fun TextTab(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Unlike the icon tabs, this tab keeps the default clickable indication over its whole text
    // bounds.
    Text(
        text = text,
        modifier = modifier
            .clickable(
                onClick = onClick,
            )
            .wrapContentSize(),
        color = if (selected) ColorPalette.white else ColorPalette.halfWhite,
        fontSize = 12.sp,
        fontWeight = FontWeight.W700,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun IconTab(
    icon: Painter,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    // The tab is 64x48, and the 4dp padding leaves a 56x40 pill. The clickable has no indication
    // of its own, so the whole 64x48 area takes taps.
    Icon(
        painter = icon,
        contentDescription = null,
        modifier = modifier
            .size(width = 64.dp, height = 48.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            )
            .padding(4.dp)
            .background(
                color = if (selected) ColorPalette.white else ColorPalette.faintWhite,
                shape = Shapes.pill,
            )
            .clip(Shapes.pill)
            // The press indication is drawn inside the clipped pill rather than over the whole tab.
            .indication(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
            )
            .wrapContentSize(),
        tint = if (selected) ColorPalette.darkPurple else ColorPalette.white,
    )
}

@Composable
private fun SkinsTabContent(
    skins: ImmutableList<ChatSkin>,
    selected: String?,
    onClick: (ChatSkin) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    TabVerticalGrid(
        modifier = modifier,
        contentPadding = contentPadding,
    ) {
        items(
            items = skins,
        ) {
            SkinIcon(
                skin = it,
                selected = it.id == selected,
                onClick = { onClick(it) },
            )
        }
    }
}

@Composable
private fun BackgroundsTabContent(
    backgrounds: ImmutableList<ChatBackground>,
    selected: ChatSkinPicker.State.Loaded.SelectedBackground,
    onClick: (ChatBackground) -> Unit,
    onCustomClick: () -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    TabVerticalGrid(
        modifier = modifier,
        contentPadding = contentPadding,
    ) {
        // The add tile is always the first cell and has no key, so it shows even when backgrounds
        // is empty.
        item {
            // The tile is 44x64. The 4dp outer padding leaves a 36x56 border box, and the 8dp
            // inner padding leaves 20x40 for the icon. Clipping before clickable keeps the ripple
            // inside the rounded shape.
            Icon(
                painter = painterRes(R.drawable.ic_add),
                contentDescription = null,
                modifier = Modifier
                    .size(44.dp, 64.dp)
                    .clip(Shapes.small)
                    .background(ColorPalette.halfBlack)
                    .clickable(onClick = onCustomClick)
                    .padding(4.dp)
                    .border(
                        width = 1.dp,
                        color = ColorPalette.lightGray,
                        shape = Shapes.small,
                    )
                    .padding(8.dp),
                tint = ColorPalette.lightGray,
            )
        }

        items(
            items = backgrounds,
            key = { it.namespace + it.name },
        ) {
            BackgroundIcon(
                background = it,
                selected = when (selected) {
                    is ChatSkinPicker.State.Loaded.SelectedBackground.Builtin -> {
                        // A builtin match uses the same name and namespace pair as the item key,
                        // not object equality.
                        selected.background.name == it.name && selected.background.namespace == it.namespace
                    }
                    // With None or Custom, no builtin tile is highlighted, and the add tile never
                    // shows a selected state.
                    ChatSkinPicker.State.Loaded.SelectedBackground.None -> false
                    is ChatSkinPicker.State.Loaded.SelectedBackground.Custom -> false
                },
                onClick = { onClick(it) },
            )
        }
    }
}

@Preview
@Composable
private fun SkinIconSelectedPreview() {
    PreviewRoot {
        SkinIcon(
            skin = DefaultChatSkin,
            selected = true,
            onClick = {},
        )
    }
}
