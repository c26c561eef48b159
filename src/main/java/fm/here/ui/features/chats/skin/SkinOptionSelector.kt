package fm.here.ui.features.chats.skin

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.core.data.toImmutableList
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.SheetHandle
import fm.here.design.padding.plus
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons

private const val ItemAspectRatio = 0.7f

private val FontSectionTextStyle = TextStyle(
    color = ColorPalette.white.copy(alpha = 0.75f),
    fontSize = 14.sp,
    fontWeight = FontWeight.W500,
)

internal val ItemShape = RoundedCornerShape(12.dp)

/**
 * Tabbed picker for chat skin options. A top row switches between Themes and Custom. Custom shows
 * a second row of icon sub-tabs. Below them, the content for the selected tab animates in.
 */
@Composable
fun SkinOptionSelector(
    state: ChatSkinPicker.State.Loaded,
    selectedTab: PickerTab,
    onTabSelected: (PickerTab) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier
) {
    // Center alignment is what places the loading spinner in the middle of the sheet.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // The handle gets a 16dp slot at the top and sits at its bottom edge, regardless of the
        // Box's centre alignment.
        SheetHandle(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .height(16.dp)
                .wrapContentHeight(Alignment.Bottom)
        )

        // While options are null, the spinner is drawn in the centre of the Box on top of the
        // Column. The tabs stay usable, and each tab's content receives empty lists through
        // orEmpty().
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
                // Custom is highlighted for every tab except Skins. A click only acts when coming
                // from Themes, and then opens Backgrounds. Tapping Custom while already on a
                // sub-tab keeps that sub-tab instead of resetting it.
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
                // The row only exists outside the Skins tab, so the content area shifts up by 56dp
                // (48dp height plus 8dp bottom padding) on Themes. With Center arrangement, the
                // five icons are centred when they fit, and the row scrolls when they don't.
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

            // The caller's padding is kept, and 16dp is added at start, end and bottom. For
            // example, a caller bottom inset of 24dp becomes 40dp.
            val tabContentPadding = contentPadding
                .plus(PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp))

            // Content area with animated transitions
            AnimatedContent(
                targetState = selectedTab,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = {
                    if (targetState.ordinal > initialState.ordinal) {
                        // Slide direction comes from PickerTab ordinals: moving to a
                        // later-declared tab slides toward Start, and moving to an earlier one
                        // slides toward End. Reordering the enum entries changes which way each
                        // switch animates, so keep the declaration order matching the on-screen
                        // order.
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
                    // A null options or a null list becomes an empty list, so tab content never
                    // has to handle null.
                    PickerTab.Skins -> SkinsTabContent(
                        themes = state.options?.skins.orEmpty().toImmutableList(),
                        selectedTheme = state.selectedThemeId,
                        onThemeSelected = { state.send(ChatSkinPicker.Event.SetTheme(it)) },
                        contentPadding = tabContentPadding,
                        modifier = Modifier.fillMaxWidth()
                    )

                    PickerTab.Backgrounds -> BackgroundsTabContent(
                        backgrounds = state.options?.backgrounds.orEmpty().toImmutableList(),
                        selectedBackground = state.background,
                        onBackgroundSelected = { state.send(ChatSkinPicker.Event.SetBackground(it)) },
                        onCustomClicked = { state.send(ChatSkinPicker.Event.OnCustomBackgroundClick) },
                        contentPadding = tabContentPadding,
                        modifier = Modifier.fillMaxWidth()
                    )

                    PickerTab.Decorators -> DecoratorTabContent(
                        decorators = state.options?.decorators.orEmpty().toImmutableList(),
                        selectedDecorator = state.decorator,
                        onDecoratorSelected = { state.send(ChatSkinPicker.Event.SetDecorator(it)) },
                        contentPadding = tabContentPadding,
                        modifier = Modifier.fillMaxWidth()
                    )

                    PickerTab.Particles -> ParticlesTabContent(
                        particles = state.options?.particles.orEmpty().toImmutableList(),
                        selectedParticles = state.particles,
                        onParticlesSelected = { state.send(ChatSkinPicker.Event.SetParticles(it)) },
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

                    // Fonts come from state rather than options, so this tab does not depend on
                    // options having loaded.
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
