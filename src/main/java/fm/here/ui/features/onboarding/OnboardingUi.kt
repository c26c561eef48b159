/*
 * Renders onboarding as a pager of steps that the user cannot swipe, driven by Onboarding.State.
 * updatePagesForState builds the page objects once and pushes each new state into all of them.
 * OnboardingContent scrolls the pager whenever state.currentPage changes and wires the shown
 * page's skip and next events to the top and bottom bars. It also shows an error banner when
 * errors appear and lays BuildingRoom over everything while isBuildingRoom is true. All user
 * events go back to the presenter through state.send.
 */
package fm.here.ui.features.onboarding

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.data.toImmutableList
import fm.here.design.components.Button
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TextButton
import fm.here.design.components.TopBar
import fm.here.design.components.ButtonV1SizeModifier
import fm.here.design.components.rememberBannerState
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews
import fm.here.design.util.animateColorForPageAsState
import fm.here.design.util.animateDpForPageAsState
import fm.here.ui.R
import fm.here.ui.features.onboarding.pages.AvatarPage
import fm.here.ui.features.onboarding.pages.DisplayNamePage
import fm.here.ui.features.onboarding.pages.InviteContactsPage
import fm.here.ui.features.onboarding.pages.UsernamePage
import kotlinx.collections.immutable.PersistentList

/**
 * Circuit entry point; it uses the default page list and pager state.
 */
object OnboardingUi : Ui<Onboarding.State> {
    @Composable
        
    override fun Content(
        state: Onboarding.State,
        modifier: Modifier,
    ) {
        OnboardingContent(
            state = state,
            modifier = modifier,
        )
    }
}

@Composable
internal fun OnboardingContent(
  state: Onboarding.State,
  modifier: Modifier = Modifier,
  pages: PersistentList<OnboardingPage> = updatePagesForState(state),
  pagerState: PagerState = rememberPagerState { pages.size },
) {
  // The bars follow the pager's current page, not state.currentPage, so during a scroll animation
  // they still reflect the page being left. If that index falls outside the list, for example when
  // the list is empty, nothing is composed.
  val page = pages.getOrNull(pagerState.currentPage) ?: return
  val keyboard = LocalSoftwareKeyboardController.current

  // Keyed on state.currentPage, this runs on first composition and on each step change. It hides
  // the soft keyboard, then animates the pager to the new index.
  LaunchedEffect(state.currentPage) {
    keyboard?.hide()
    pagerState.animateScrollToPage(state.currentPage)
  }

  val bannerState = rememberBannerState()
  val showBanner = state.errors.isNotEmpty()
  val bannerMessage = stringResource(R.string.error_onboarding_step_failed)
  // Keyed on the boolean, so the banner shows once when errors go from empty to non-empty, not
  // again for more errors while the list stays non-empty. The message is resolved outside because
  // stringResource can only be called in composition.
  LaunchedEffect(showBanner) {
    if (showBanner) {
      bannerState.show(bannerMessage)
    }
  }

  // The empty handler consumes system back presses, so back does not leave onboarding.
  BackHandler {
    // Intercept the back button
  }

  Scaffold(
    modifier = modifier,
    bannerState = bannerState,
    topBar = { paddingValues ->
      Box(modifier = Modifier.padding(paddingValues), contentAlignment = Alignment.TopStart) {
        TopBar(
          navigationIcon = {},
          title = {},
          actions = {
            AnimatedVisibility(visible = page.skipEvent != null) {
              // Skip is offered only for pages with a skipEvent and is disabled while a save is
              // running.
              TextButton(
                onClick = { page.skipEvent?.let { state.send(it) } },
                enabled = !state.isSaving,
              ) {
                Text(
                  modifier = Modifier.height(56.dp),
                  text = stringResource(R.string.onboarding_skip_button),
                )
              }
            }
          },
        )
        PagerIndicator(
          pagerState = pagerState,
          pageCount = pages.size,
          modifier = Modifier.align(Alignment.Center),
        )
      }
    },
    bottomBar = { paddingValues ->
      Box(
        modifier = Modifier
          .padding(paddingValues)
          .padding(16.dp)
          .padding(bottom = 32.dp),
        contentAlignment = Alignment.Center,
      ) {
        // Sends the shown page's nextEvent. It is enabled only when that page reports canContinue
        // and nothing is saving, and it shows progress while saving.
        Button(
          onClick = { state.send(page.nextEvent) },
          modifier = ButtonV1SizeModifier,
          enabled = page.canContinue && !state.isSaving,
          progressIndicator = state.isSaving,
        ) {
          Text(text = stringResource(R.string.action_continue))
        }
      }
    },
  ) { paddingValues ->
    HorizontalPager(state = pagerState, userScrollEnabled = false) { pageIndex ->
      val onboardingPage = pages[pageIndex]
      // Each pager slot renders the page at its own index, not the current one. With user
      // scrolling off, only changes to state.currentPage move the pager.
      Column(
        modifier = Modifier
          .fillMaxSize()
          .padding(paddingValues)
          .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        Text(
          text = onboardingPage.title,
          fontSize = 18.sp,
          fontWeight = FontWeight.W800,
          textAlign = TextAlign.Center,
          lineHeight = 24.sp,
        )
        // The description and its 12 dp gap appear only when the page has one.
        onboardingPage.description?.let {
          Spacer(modifier = Modifier.size(12.dp))
          Text(
            text = it,
            modifier = Modifier
              .widthIn(max = 220.dp)
              .alpha(alpha = 0.5f),
            fontSize = 12.sp,
            fontWeight = FontWeight.W500,
            textAlign = TextAlign.Center,
            lineHeight = 18.sp,
          )
        }
        Spacer(modifier = Modifier.size(32.dp))
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
          onboardingPage.Content(state.send)
        }
      }
    }
  }

  // Composed after the Scaffold so it draws on top, fading in and out with isBuildingRoom.
  AnimatedVisibility(
    modifier = Modifier.fillMaxSize(),
    visible = state.isBuildingRoom,
    enter = fadeIn(),
    exit = fadeOut(),
  ) {
    BuildingRoom()
  }
}

@Composable
internal fun BuildingRoom() {
  Scaffold(
    topBar = {},
    content = ComposableSingletonsOnboardingUi.buildingRoomContent,
  )
}

@Composable
private fun PagerIndicator(pagerState: PagerState, pageCount: Int, modifier: Modifier = Modifier) {
  Row(
    modifier = modifier.heightIn(min = 16.dp),
    horizontalArrangement = Arrangement.spacedBy(6.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // One dot per page, keyed by index so each dot keeps its own animation state.
    repeat(pageCount) { index ->
      key(index) {
        // The dot for the current page grows to 16 dp while the others stay at 12 dp.
        val size by pagerState.animateDpForPageAsState { page -> if (page == index) 16.dp else 12.dp }
        // Pages before the current one are emerald, the current one orange, and later ones
        // translucent black. For example, on page 2 of 4, dots 0 and 1 are emerald, 2 is orange
        // and 3 is grey.
        val color by pagerState.animateColorForPageAsState {
          when {
            it > index -> ColorPalette.hereEmerald
            it == index -> ColorPalette.hereOrange
            else -> ColorPalette.black.copy(alpha = 0.25f)
          }
        }
        Box(
          modifier = Modifier
            .size(size)
            .background(color = color, shape = CircleShape),
        )
      }
    }
  }
}

@Composable
fun updatePagesForState(state: Onboarding.State): PersistentList<OnboardingPage> {
  val resources = LocalResources.current
  // Keyed only on resources, so the page set comes from the state seen on first composition. Later
  // changes to skipDisplayName, revived or userId add or remove no pages. With both flags false
  // there are four pages: name, username, avatar and invite contacts. With both true only username
  // and avatar remain.
  val pages = remember(resources) {
    buildList {
      if (!state.skipDisplayName) {
        add(
          DisplayNamePage(
            title = resources.getString(R.string.onboarding_name_title),
            description = resources.getString(R.string.onboarding_name_description),
          ),
        )
      }
      add(
        UsernamePage(
          title = resources.getString(R.string.onboarding_username_title),
          description = resources.getString(R.string.onboarding_username_description),
        ),
      )
      add(
        AvatarPage(
          title = resources.getString(R.string.onboarding_avatar_title),
          description = resources.getString(R.string.onboarding_avatar_description),
          userId = state.userId,
        ),
      )
      if (!state.revived) {
        add(InviteContactsPage(initialState = state.contactsPageState))
      }
    }
  }
  // Each recomposition pushes the current state into every page through update, which is how the
  // remembered page objects follow later state.
  return pages.toImmutableList().apply {
    forEach {
      it.update(state)
    }
  }
}

@ScreenPreviews
@Composable
fun OnboardingContentPreview(
  state: Onboarding.State = Onboarding.State.EMPTY,
  initialPage: Int = 0,
) {
  // The preview builds the pages itself so its pager state can start at initialPage and show any
  // one step.
  val pages = updatePagesForState(state)
  PreviewSurface {
    OnboardingContent(
      state = state,
      pages = pages,
      pagerState = rememberPagerState(
        initialPage = initialPage,
        pageCount = { pages.size },
      ),
    )
  }
}
