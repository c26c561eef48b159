/*
 * Renders the chat skin picker sheet: a row that switches between whole themes and custom parts, a
 * second row of icon sub tabs shown only for the custom parts, and an animated content area that
 * shows one grid or list per PickerTab. All option data and the current choices come from a
 * ChatSkinPicker.State.Loaded, and every pick goes back as a ChatSkinPicker.Event through
 * state.send. Tab changes go out through onTabSelected, so this code keeps no selection of its own
 * and recomputes each highlight from the state on every composition. The grid tabs share
 * TabVerticalGrid for layout, Modifier.item for the clip, click and selected look, and ItemLabel
 * for captions, and some put a "None" or upload tile first. The fonts tab instead stacks three
 * scrolling FontFamilySelector rows, each replacing one field of ChatFonts.
 */
package fm.here.ui.features.chats.skin

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.core.data.toImmutableList
import fm.here.core.features.chat.data.ChatBackground
import fm.here.core.features.chat.data.ChatFonts
import fm.here.core.features.chat.data.ChatFrame
import fm.here.core.features.chat.data.ChatParticles
import fm.here.core.features.chat.data.ChatSkin
import fm.here.core.features.chat.data.MessageDecorator
import fm.here.core.features.chat.data.orEmpty
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.SheetHandle
import fm.here.design.components.Text
import fm.here.design.components.chat.ChatText
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.plus
import fm.here.design.padding.take
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.FontOptions
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.ui.R
import fm.here.uicore.data.toDesign
import kotlin.Pair
import kotlinx.collections.immutable.ImmutableList

/**
 * Width-to-height ratio of theme tiles, so a tile 156dp wide is about 223dp tall. Background and
 * upload tiles pass the same 0.7f as a literal.
 */
private const val ItemAspectRatio = 0.7f

/**
 * Heading style for the three sections of the fonts tab: white at 75% alpha.
 */
private val FontSectionTextStyle = TextStyle(
    color = ColorPalette.white.copy(alpha = 0.75f),
    fontSize = 14.sp,
    fontWeight = FontWeight.W500,
)

/**
 * Shared by Modifier.item for its clip, fill and border, and by the particle and frame outlines,
 * so every outline follows the same corners as the click area.
 */
internal val ItemShape = RoundedCornerShape(12.dp)

@Composable
fun SkinOptionSelector(
    state: ChatSkinPicker.State.Loaded,
    selectedTab: PickerTab,
    onTabSelected: (PickerTab) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier
) {
    // Centres the loading spinner; the Column below is laid out from the top and fills the width.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // A 16dp strip pinned to the top, with the handle pushed to the bottom of that strip. It
        // is the first child, so the Column that follows draws over it where they overlap.
        SheetHandle(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .height(16.dp)
                .wrapContentHeight(Alignment.Bottom)
        )

        // A null options means no choices are loaded yet. The spinner sits centred over the
        // content while the tabs still draw, and every grid below gets an empty list until options
        // arrive.
        if (state.options == null) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp))
        }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // First row - main tabs (Themes vs Custom)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                TextTab(
                    text = "Themes",
                    selected = selectedTab == PickerTab.Skins,
                    onClick = { onTabSelected(PickerTab.Skins) },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                )
                // Highlighted for every tab other than Skins. A click only acts while Skins is
                // selected and then opens Backgrounds; clicking it again from any sub tab does
                // nothing, so the current sub tab is kept.
                TextTab(
                    text = "Custom",
                    selected = selectedTab != PickerTab.Skins,
                    onClick = {
                        if (selectedTab == PickerTab.Skins) {
                            onTabSelected(PickerTab.Backgrounds)
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                )
            }

            // Second row - sub tabs (only visible in the Custom section)
            if (selectedTab != PickerTab.Skins) {
                // Five fixed icon tabs, each 64dp wide, come to 320dp plus 32dp of side padding.
                // Arrangement.Center centres them when the row is wider than that, and the row
                // scrolls when it is narrower.
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                        .height(48.dp),
                    horizontalArrangement = Arrangement.Center,
                    contentPadding = PaddingValues(horizontal = 16.dp)
                ) {
                    item {
                        IconTab(
                            icon = Icons.gallery,
                            selected = selectedTab == PickerTab.Backgrounds,
                            onClick = { onTabSelected(PickerTab.Backgrounds) }
                        )
                    }
                    item {
                        IconTab(
                            icon = Icons.tabBubbleStyle,
                            selected = selectedTab == PickerTab.Decorators,
                            onClick = { onTabSelected(PickerTab.Decorators) }
                        )
                    }
                    item {
                        IconTab(
                            icon = Icons.tabChatParticles,
                            selected = selectedTab == PickerTab.Particles,
                            onClick = { onTabSelected(PickerTab.Particles) }
                        )
                    }
                    item {
                        IconTab(
                            icon = Icons.tabChatFrames,
                            selected = selectedTab == PickerTab.Frames,
                            onClick = { onTabSelected(PickerTab.Frames) }
                        )
                    }
                    item {
                        IconTab(
                            icon = Icons.tabTextStyle,
                            selected = selectedTab == PickerTab.Fonts,
                            onClick = { onTabSelected(PickerTab.Fonts) }
                        )
                    }
                }
            }

            // Adds 16dp at the start, end and bottom to the padding from the caller and nothing at
            // the top, because the tab rows above already sit between the grid and the top of the
            // sheet.
            val tabContentPadding = contentPadding
                .plus(PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp))

            // Content area with animated transitions
            AnimatedContent(
                targetState = selectedTab,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = {
                    if (targetState.ordinal > initialState.ordinal) {
                        // Direction comes from the PickerTab ordinals. Moving to a higher ordinal
                        // slides both the new and the old content toward the Start side, and
                        // moving to a lower one slides toward End, so the declared order of
                        // PickerTab sets which way each switch moves.
                        slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Start) togetherWith
                                slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Start)
                    } else {
                        slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.End) togetherWith
                                slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.End)
                    }
                },
                contentAlignment = Alignment.TopCenter,
                label = "tabContent"
            ) { tab ->
                when (tab) {
                    // When options or their skins are null, orEmpty gives an empty list. The
                    // result is converted to ImmutableList to match the parameter, and this
                    // happens again on each recomposition of this branch.
                    PickerTab.Skins -> SkinsTabContent(
                        skins = state.options?.skins.orEmpty().toImmutableList(),
                        selected = state.selectedThemeId,
                        onClick = { state.send(ChatSkinPicker.Event.SetTheme(it)) },
                        contentPadding = tabContentPadding,
                        modifier = Modifier.fillMaxWidth()
                    )

                    // A premade pick and the upload tile send different events; the upload event
                    // carries no data, and what follows it is handled wherever the state processes
                    // events.
                    PickerTab.Backgrounds -> BackgroundsTabContent(
                        backgrounds = state.options?.backgrounds.orEmpty().toImmutableList(),
                        selectedBackground = state.background,
                        onBackgroundSelected = { state.send(ChatSkinPicker.Event.SetBackground(it)) },
                        onCustomClicked = { state.send(ChatSkinPicker.Event.OnCustomBackgroundClick) },
                        contentPadding = tabContentPadding,
                        modifier = Modifier.fillMaxWidth()
                    )

                    // A null decorator means no decorator; the grid's "None" tile sends
                    // SetDecorator(null).
                    PickerTab.Decorators -> DecoratorTabContent(
                        decorators = state.options?.decorators.orEmpty().toImmutableList(),
                        selected = state.decorator,
                        onClick = { state.send(ChatSkinPicker.Event.SetDecorator(it)) },
                        contentPadding = tabContentPadding,
                        modifier = Modifier.fillMaxWidth()
                    )

                    PickerTab.Particles -> ParticlesTabContent(
                        particles = state.options?.particles.orEmpty().toImmutableList(),
                        selected = state.particles,
                        onClick = { state.send(ChatSkinPicker.Event.SetParticles(it)) },
                        contentPadding = tabContentPadding,
                        modifier = Modifier.fillMaxWidth()
                    )

                    PickerTab.Frames -> FramesTabContent(
                        frames = state.options?.frames.orEmpty().toImmutableList(),
                        selected = state.frame,
                        onClick = { state.send(ChatSkinPicker.Event.SetFrame(it)) },
                        contentPadding = tabContentPadding,
                        modifier = Modifier.fillMaxWidth()
                    )

                    // Reads state.fonts instead of options, so this tab does not depend on the
                    // options load and does not go empty while options are null.
                    PickerTab.Fonts -> FontsTabContent(
                        fonts = state.fonts,
                        onFontSelected = { state.send(ChatSkinPicker.Event.SetFonts(it)) },
                        contentPadding = tabContentPadding,
                        modifier = Modifier.fillMaxWidth()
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
    // clickable comes before wrapContentSize, so the whole weighted half of the 48dp row takes
    // taps while the text is centred inside it.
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
    // The 64x48dp box is all clickable; the 4dp padding after the click makes the visible pill
    // 56x40dp. Its fill and its tint swap together so the icon stays readable on both the white
    // and faint pills.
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
    // Items carry no key, so a tile's identity in the grid is its position in skins.
    TabVerticalGrid(
        modifier = modifier,
        contentPadding = contentPadding,
    ) {
        items(
            items = skins,
        ) {
            // Compares ids, so a skin is highlighted when its id equals state.selectedThemeId. A
            // null selected id highlights no skin that has a non-null id.
            SkinIcon(
                skin = it,
                selected = it.id == selected,
                onClick = { onClick(it) },
            )
        }
    }
}

// One theme tile: the theme's background image over its name.
@Composable
private fun SkinIcon(
    skin: ChatSkin,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Both background and original may be null, giving a null source. The faintWhite fill
        // comes after item, so it is clipped to ItemShape and shows behind the image wherever the
        // image paints nothing.
        Image(
            source = skin.background?.original?.toDesign(MediaSource.AssetType.ChatAsset),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(ItemAspectRatio)
                .item(enabled = true, selected = selected, onClick = onClick)
                .background(ColorPalette.faintWhite),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.size(8.dp))
        // The label fades when not selected, so only the picked theme's name is full white.
        ItemLabel(skin.name, selected)
    }
}

@Composable
private fun BackgroundsTabContent(
    backgrounds: ImmutableList<ChatBackground>,
    selectedBackground: ChatSkinPicker.State.Loaded.SelectedBackground?,
    onBackgroundSelected: (ChatBackground) -> Unit,
    onCustomClicked: () -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    TabVerticalGrid(
        modifier = modifier,
        contentPadding = contentPadding,
    ) {
        addBackgroundItems(backgrounds, selectedBackground, onCustomClicked, onBackgroundSelected)
    }
}

/**
 * Shows the selected look of a tile built from ChatSkin.EMPTY.
 */
@Preview
@Composable
private fun SkinIconSelectedPreview() {
    PreviewSurface {
        SkinIcon(
            skin = ChatSkin.EMPTY,
            selected = true,
            onClick = {},
        )
    }
}

@Composable
private fun backgroundItem(
    background: ChatBackground,
    selected: ChatSkinPicker.State.Loaded.SelectedBackground?,
    onClick: (ChatBackground) -> Unit
) {
    // Selection compares by equality, so an equal copy of the selected Background is highlighted
    // too. A null or Custom selection gives false.
    val isSelected = selected.let { (it as? ChatSkinPicker.State.Loaded.SelectedBackground.Premade)?.data == background }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Unlike a skin, a background's original is used without a null check.
        Image(
            source = background.original.toDesign(MediaSource.AssetType.ChatAsset),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.7f)
                .item(enabled = true, selected = isSelected, onClick = { onClick(background) })
                .background(ColorPalette.faintWhite),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.size(8.dp))
        ItemLabel(background.name, isSelected)
    }
}

// Grid content of the backgrounds tab: the custom upload tile followed by the available backgrounds.
private fun LazyGridScope.addBackgroundItems(
    backgrounds: ImmutableList<ChatBackground>,
    selected: ChatSkinPicker.State.Loaded.SelectedBackground?,
    onCustomClick: () -> Unit,
    onClick: (ChatBackground) -> Unit
) {
    // A fixed key keeps the upload tile at the front with its own identity, apart from the premade
    // backgrounds that follow it.
    item(key = "custom background") {
        // The upload tile is highlighted for any Custom selection, whatever its uri.
        val isSelected = selected is ChatSkinPicker.State.Loaded.SelectedBackground.Custom
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.7f)
                    .item(enabled = true, selected = isSelected, onClick = onCustomClick)
                    .background(ColorPalette.faintWhite),
                contentAlignment = Alignment.Center
            ) {
                // Only a Custom selection supplies an image. Otherwise the source is null and only
                // the upload icon shows; the icon comes after the image, so it is drawn on top of
                // the uploaded picture.
                val custom = selected as? ChatSkinPicker.State.Loaded.SelectedBackground.Custom
                Image(
                    source = custom?.uri?.toDesign(MediaSource.AssetType.ChatAsset),
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.Crop
                )
                Icon(Icons.upload, contentDescription = null, tint = ColorPalette.halfWhite)
            }
            Spacer(Modifier.size(8.dp))
            ItemLabel("Upload", isSelected)
        }
    }
    // No key is given, so premade tiles are identified by their index after the upload tile.
    items(backgrounds) { background ->
        backgroundItem(background, selected, onClick)
    }
}

// Grid of decorator choices: a leading "None" entry, then one item per decorator.
@Composable
private fun DecoratorTabContent(
    decorators: ImmutableList<MessageDecorator>,
    selected: MessageDecorator?,
    onClick: (MessageDecorator?) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // The content lambda is remembered with selected, onClick and decorators as keys. A new lambda
    // is made only when one of them changes, and that is when the grid sees new content.
    TabVerticalGrid(
        contentPadding = contentPadding,
        modifier = modifier,
        content = remember<LazyGridScope.() -> Unit>(selected, onClick, decorators) {
            {
                // The "None" tile sends onClick(null) and is highlighted when no decorator is set.
                item(key = "none") {
                    val isSelected = selected == null
                    Column(
                        modifier = Modifier
                            .item(
                                enabled = true,
                                selected = isSelected,
                                onClick = remember(onClick) { { onClick(null) } },
                            )
                            .padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Renders the same sample ChatText as every decorator tile, with null in
                        // place of a decorator, so this tile shows the bubble with nothing added.
                        ProvideMessageDecorator(null, null) {
                            ChatText(
                                "hey! sup??",
                                modifier = Modifier.fillMaxWidth(),
                                fontSize = 12.sp,
                                backgroundColor = if (isSelected) ColorPalette.hereGray else Color(0xFF323232),
                                contentColor = ColorPalette.white,
                            )
                        }

                        Spacer(Modifier.size(8.dp))

                        ItemLabel("None", selected = isSelected)
                    }
                }
                // Items are produced by count and index, with no keys, so each tile is tied to its
                // position. The caption uses the index, so the first decorator is labelled "Option
                // 0".
                items(
                    decorators.size,
                ) { index ->
                    val option = decorators.get(index)
                    // Uses equality, so any decorator equal to the selected one is highlighted.
                    val isSelected = option == selected
                    Column(
                        modifier = Modifier
                            .item(
                                enabled = true,
                                selected = isSelected,
                                onClick = remember(onClick) { { onClick(option) } },
                            )
                            .padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        ProvideMessageDecorator(option, null) {
                            ChatText(
                                "hey! sup??",
                                modifier = Modifier.fillMaxWidth(),
                                fontSize = 12.sp,
                                backgroundColor = if (isSelected) ColorPalette.hereGray else Color(0xFF323232),
                                contentColor = ColorPalette.white,
                            )
                        }

                        Spacer(Modifier.size(8.dp))

                        ItemLabel("Option $index", selected = isSelected)
                    }
                }
            }
        },
    )
}

@Composable
private fun ParticlesTabContent(
    particles: ImmutableList<ChatParticles>,
    selected: ChatParticles?,
    onClick: (ChatParticles?) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // Remembered with particles, selected and onClick as keys, so the grid gets a new content
    // lambda only when one of them changes.
    val content = remember<LazyGridScope.() -> Unit>(particles, selected, onClick) {
        {
            // Entry that clears the selection
            item(key = "none") {
                val isSelected = selected == null
                val onItemClick = remember(onClick) { { onClick(null) } }
                Column(
                    modifier = Modifier
                        .item(
                            enabled = true,
                            selected = isSelected,
                            onClick = onItemClick,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // When unselected this square shows a faint 2dp outline. When selected the
                    // outline is dropped, and the white border that Modifier.item draws around the
                    // whole column marks the choice instead.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .then(
                                if (!isSelected) {
                                    Modifier.border(2.dp, ColorPalette.faintWhite, ItemShape)
                                } else {
                                    Modifier
                                },
                            ),
                    )
                    Spacer(Modifier.size(8.dp))
                    ItemLabel(
                        text = "None",
                        selected = isSelected,
                    )
                    Spacer(Modifier.size(8.dp))
                }
            }
            items(particles) { id ->
                val isSelected = selected != null && id == selected
                // Keyed on both onClick and the particle, so a reused slot never keeps a click for
                // the wrong item.
                val onItemClick = remember(onClick, id) { { onClick(id) } }
                // The square is clipped to ItemShape and always has a 2dp border in the same
                // shape; only its colour depends on selection.
                val imageModifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(ItemShape)
                    .then(
                        if (isSelected) {
                            // The selected tile swaps to a white outline of the same width and
                            // shape, so the layout does not shift.
                            Modifier.border(2.dp, ColorPalette.white, ItemShape)
                        } else {
                            Modifier.border(2.dp, ColorPalette.faintWhite, ItemShape)
                        },
                    )
                Column(
                    modifier = Modifier
                        .item(
                            enabled = true,
                            selected = isSelected,
                            onClick = onItemClick,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(modifier = imageModifier)
                    Spacer(Modifier.size(8.dp))
                    ItemLabel(
                        text = remember(id.name) { id.name },
                        selected = isSelected,
                    )
                    Spacer(Modifier.size(8.dp))
                }
            }
        }
    }
    TabVerticalGrid(
        contentPadding = contentPadding,
        modifier = modifier,
        content = content,
    )
}

@Composable
private fun FramesTabContent(
    frames: ImmutableList<ChatFrame>,
    selected: ChatFrame?,
    onClick: (ChatFrame?) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // Builds the same layout as the particles tab: a "None" tile, then one square per frame. It
    // differs only in reading the caption from frame.name directly.
    val content = remember<LazyGridScope.() -> Unit>(frames, selected, onClick) {
        {
            // Entry that clears the selection
            item(key = "none") {
                // True only when no frame is set; clicking sends onClick(null).
                val isSelected = selected == null
                val onItemClick = remember(onClick) { { onClick(null) } }
                Column(
                    modifier = Modifier
                        .item(
                            enabled = true,
                            selected = isSelected,
                            onClick = onItemClick,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .then(
                                if (!isSelected) {
                                    Modifier.border(2.dp, ColorPalette.faintWhite, ItemShape)
                                } else {
                                    Modifier
                                },
                            ),
                    )
                    Spacer(Modifier.size(8.dp))
                    ItemLabel(
                        text = "None",
                        selected = isSelected,
                    )
                    Spacer(Modifier.size(8.dp))
                }
            }
            items(frames) { frame ->
                val isSelected = selected != null && frame == selected
                val onItemClick = remember(onClick, frame) { { onClick(frame) } }
                Column(
                    modifier = Modifier
                        .item(
                            enabled = true,
                            selected = isSelected,
                            onClick = onItemClick,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .clip(ItemShape)
                            .then(
                                if (isSelected) {
                                    Modifier.border(2.dp, ColorPalette.white, ItemShape)
                                } else {
                                    Modifier.border(2.dp, ColorPalette.faintWhite, ItemShape)
                                },
                            ),
                    )
                    Spacer(Modifier.size(8.dp))
                    ItemLabel(
                        text = frame.name,
                        selected = isSelected,
                    )
                    Spacer(Modifier.size(8.dp))
                }
            }
        }
    }
    TabVerticalGrid(
        contentPadding = contentPadding,
        modifier = modifier,
        content = content,
    )
}

// Fonts tab: font pickers for the chat name, names and time stamps, and system messages.
@Composable
private fun FontsTabContent(
    fonts: ChatFonts?,
    onFontSelected: (ChatFonts) -> Unit,
    contentPadding: PaddingValues, modifier: Modifier = Modifier,
) {

    // Only the vertical sides of contentPadding, as picked by take, go on this scrolling column.
    // The horizontal sides are passed to the headings and rows below instead.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(contentPadding.take(PaddingValuesSides.Vertical)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Passing the horizontal padding as each LazyRow's contentPadding lets the rows scroll to
        // the screen edges while their first and last chips stay inset.
        val horizontalPaddings = contentPadding.take(PaddingValuesSides.Horizontal)

        Text(
            "Chat Name",
            style = FontSectionTextStyle,
            modifier = Modifier.padding(horizontalPaddings),
        )

        // Remembered with fonts as a key, so each pick copies the latest ChatFonts. Every pick
        // starts from fonts.orEmpty() and replaces one field, so the other two fields keep their
        // current values.
        FontFamilySelector(
            current = fonts?.title,
            onFontSelected = remember(fonts, onFontSelected) {
                { fontTitle -> onFontSelected(fonts.orEmpty().copy(title = fontTitle)) }
            },
            contentPadding = horizontalPaddings
        )

        Spacer(Modifier.size(16.dp))

        Text(
            "Names and Time Stamps",
            style = FontSectionTextStyle,
            modifier = Modifier.padding(horizontalPaddings),
        )

        FontFamilySelector(
            current = fonts?.section,
            onFontSelected = remember(fonts, onFontSelected) {
                { fontTitle -> onFontSelected(fonts.orEmpty().copy(section = fontTitle)) }
            },
            contentPadding = horizontalPaddings
        )

        Spacer(Modifier.size(16.dp))

        Text(
            "System Messages",
            style = FontSectionTextStyle,
            modifier = Modifier.padding(horizontalPaddings),
        )

        FontFamilySelector(
            current = fonts?.system,
            onFontSelected = remember(fonts, onFontSelected) {
                { fontTitle -> onFontSelected(fonts.orEmpty().copy(system = fontTitle)) }
            },
            contentPadding = horizontalPaddings,
        )
    }
}

/**
 * An unselected item gets only the clip and the click. A selected one also gets a faintWhite fill
 * and a 2dp white border, both in ItemShape. With enabled false the look stays the same but clicks
 * are ignored. Grid tiles and font chips both use it.
 */
internal fun Modifier.item(
    enabled: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
): Modifier {
    var m = this
    if (selected) {
        // The fill comes before the border, so the border draws over its edge.
        m = m.background(ColorPalette.faintWhite, ItemShape) }
    if (selected) {
        m = m.border(2.dp, ColorPalette.white, ItemShape)
    }
    // Clip comes before clickable so the press ripple stays inside ItemShape.
    return m.clip(ItemShape).clickable(enabled = enabled, onClick = onClick)
}

@Composable
private fun FontFamilySelector(
    current: String?,
    onFontSelected: (String) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
    fonts: ImmutableList<Pair<String, FontFamily>> = FontOptions.all,
    enabled: Boolean = true,
) {
    // The start position is computed once, since remember has no keys. If current is not in fonts,
    // -1 is raised to 0 and the row starts at the first font.
    val listState = rememberLazyListState(
        remember {
            fonts.indexOfFirst { it.first == current }.coerceAtLeast(0)
        }
    )

    // Scroll to selected font when selection or font list changes
    LaunchedEffect(fonts, current) {
        val idx = fonts.indexOfFirst { it.first == current }
        if (idx != -1) {
            // The negative offset leaves a quarter of the viewport before the chosen chip. With a
            // 400px wide row, the offset is -100, so the chip starts 100px from the row's start
            // edge.
            listState.animateScrollToItem(
                index = idx,
                scrollOffset = -listState.layoutInfo.viewportSize.width / 4
            )
        }
    }

    val shape = RoundedCornerShape(8.dp)

    // The same enabled flag controls both scrolling here and clicks in Modifier.item; it defaults
    // to true.
    LazyRow(
        state = listState,
        contentPadding = contentPadding,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        userScrollEnabled = enabled,
        modifier = modifier
    ) {
        // Each entry is a name and its FontFamily. The name is drawn in its own family, is what
        // current is compared against, and is what a click reports.
        items(fonts) { (key, fontFamily) ->
            Text(
                text = key,
                style = TextStyle(fontFamily = fontFamily),
                fontSize = 18.sp,
                modifier = Modifier
                    .clip(shape)
                    .item(
                        selected = current == key,
                        enabled = enabled,
                        onClick = { onFontSelected(key) }
                    )
            )
        }
    }
}

@Composable
private fun TabVerticalGrid(
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
    content: LazyGridScope.() -> Unit
) {
    // Columns are at least 100dp wide with 16dp gaps. For a grid 328dp wide, (328 + 16) / (100 +
    // 16) gives 2 columns, each (328 - 16) / 2 = 156dp wide.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(100.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        contentPadding = contentPadding,
        modifier = modifier,
        content = content
    )
}

// Draws a small centred caption whose opacity drops when it is not selected.
@Composable
private fun ItemLabel(text: String, selected: Boolean, modifier: Modifier = Modifier) {
    // Because of the takeIf, an unselected label gets the 0.75 alpha and a selected one gets the
    // plain modifier. maxLines = 1 keeps each caption to a single line.
    Text(
        text = text,
        modifier = modifier.alpha(0.75f).takeIf { !selected } ?: modifier,
        fontSize = 12.sp,
        fontWeight = FontWeight.W600,
        textAlign = TextAlign.Center,
        maxLines = 1
    )
}
