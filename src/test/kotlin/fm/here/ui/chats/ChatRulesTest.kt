/*
 * Tests the chat screen's rules. Messages are listed newest first, and from their senders, kinds
 * and minute offsets the tests check run grouping and the unread line. Paging decides whether an
 * older page is needed. The skin picker's change count, background names and tab switching are
 * checked, and a composed video tile toggles sound when tapped. The UI and video cases compose
 * real content, and Koin supplies the media source factory.
 */
package fm.here.ui.chats

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.paging.LoadState
import androidx.test.core.app.ApplicationProvider
import fm.here.base.data.UserId
import fm.here.core.features.chat.data.ChatBackground
import fm.here.core.features.chat.data.ChatFonts
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.ChatSkin
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.MessageId
import fm.here.core.features.chat.data.countChanges
import fm.here.design.components.chat.RunPosition
import fm.here.design.theme.PreviewSurface
import fm.here.media.mediaplayer.VideoPlayer
import fm.here.ui.features.chats.chat.ChatVideoContent
import fm.here.ui.features.chats.chat.ChatVideoState
import fm.here.ui.features.chats.chat.needsOlderPage
import fm.here.ui.features.chats.chat.runPosition
import fm.here.ui.features.chats.chat.unreadLineIndex
import fm.here.ui.features.chats.skin.ChatSkinPicker
import fm.here.ui.features.chats.skin.ChatSkinPicker.State.Loaded.SelectedBackground
import fm.here.ui.features.chats.skin.PickerTab
import fm.here.ui.features.chats.skin.SkinOptionSelector
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import kotlin.time.Duration.Companion.minutes

/** The chat screen: how messages group into runs, when older pages load, the unread line, skin choice, and a video's sound. */
@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * A fixed start time keeps every message time reproducible; messages differ only by their
     * minute offset.
     */
    private val start = Instant.fromEpochSeconds(1_700_000_000)

    /**
     * Takes a minute offset from start. A system message carries System content instead of text,
     * and a null user leaves userId null.
     */
    private fun message(id: String, user: String?, minute: Int, system: Boolean = false) = ChatMessage(
        id = MessageId(id),
        userId = user?.let(::UserId),
        createdAt = start + minute.minutes,
        updatedAt = start + minute.minutes,
        content = if (system) MessageContent.System("joined") else MessageContent.Text("m$id"),
    )

    @Test
    fun oneSendersMessagesWithinFiveMinutesShareARun() {
        // Newest first, as the chat lists them: Bo's 3, then Ann's 2 and 1 two minutes apart,
        // a system line, and Ann's 0 ten minutes before her 1.
        val messages = listOf(
            message("b3", "bo", 20),
            message("a2", "ann", 15),
            message("a1", "ann", 13),
            message("s", "ann", 12, system = true),
            message("a0", "ann", 3),
        )
        // a1 (older, higher on screen) starts the run that a2 ends.
        assertEquals(RunPosition.Single, runPosition(messages, 0))
        // a2 and a1 are two minutes apart; a2, the newer one, ends the run.
        assertEquals(RunPosition.Last, runPosition(messages, 1))
        assertEquals(RunPosition.First, runPosition(messages, 2))
        // A system line never joins, and a0 is too long before a1 anyway.
        assertEquals(RunPosition.Single, runPosition(messages, 3))
        assertEquals(RunPosition.Single, runPosition(messages, 4))

        val three = listOf(message("a3", "ann", 4), message("a2", "ann", 2), message("a1", "ann", 0))
        // Each step is two minutes, so all three form one run, with the newest a3 as Last.
        assertEquals(listOf(RunPosition.Last, RunPosition.Middle, RunPosition.First), three.indices.map { runPosition(three, it) })
    }

    @Test
    fun anOlderPageIsAskedForNearTheOldestLoadedMessageUnlessOneIsLoadingOrTheEndWasReached() {
        val idle = LoadState.NotLoading(endOfPaginationReached = false)
        // 30 items: the last 6 (indices 24 to 29) are close enough to the oldest.
        assertEquals(false, needsOlderPage(lastVisibleIndex = 23, totalItemsCount = 30, pageLoadState = idle))
        assertEquals(true, needsOlderPage(lastVisibleIndex = 24, totalItemsCount = 30, pageLoadState = idle))
        // While a page is loading, no other page is asked for.
        assertEquals(false, needsOlderPage(lastVisibleIndex = 29, totalItemsCount = 30, pageLoadState = LoadState.Loading))
        // Once the end of paging is reached, nothing more is asked for.
        assertEquals(false, needsOlderPage(29, 30, LoadState.NotLoading(endOfPaginationReached = true)))
        // An empty list, with lastVisibleIndex −1, asks for nothing.
        assertEquals(false, needsOlderPage(-1, 0, idle))
        // A short chat asks at once.
        assertEquals(true, needsOlderPage(lastVisibleIndex = 2, totalItemsCount = 3, pageLoadState = idle))
    }

    @Test
    fun theUnreadLineSitsAboveTheFirstUnreadMessage() {
        // Newest first: index 0 is "3", index 1 is "2", index 2 is "1".
        val messages = listOf(message("3", "bo", 3), message("2", "bo", 2), message("1", "ann", 1))
        // Last read is 2: the line goes before it, so it shows between 2 and the unread 3.
        assertEquals(1, unreadLineIndex(messages, MessageId("2")))
        // Nothing newer than the last read message, an unknown id, or none: no line.
        assertEquals(null, unreadLineIndex(messages, MessageId("3")))
        assertEquals(null, unreadLineIndex(messages, MessageId("gone")))
        assertEquals(null, unreadLineIndex(messages, null))
    }

    @Test
    fun aSkinChoiceCountsTheChangedPartsAndACustomUploadHasOneName() {
        // Starts from the empty values and changes only the fields the test needs.
        val sunset = ChatBackground.EMPTY.copy(id = "1", name = "Sunset")
        val before = ChatSkin.EMPTY.copy(id = "theme", name = "Theme", background = sunset)
        // Picking a new background and a title font on top of the theme: id, background, title.
        val custom = before.copy(id = null, background = null, fonts = ChatFonts.Empty.copy(title = "Eater"))
        // The count is 3: id, background and title font changed.
        assertEquals(3, custom.countChanges(before))
        // A skin compared with itself counts no changes.
        assertEquals(0, before.countChanges(before))

        assertEquals("Sunset", SelectedBackground.Premade(sunset).name)
        // Any custom upload shows the fixed CUSTOM_UPLOAD_NAME, whatever its Uri.
        assertEquals(SelectedBackground.CUSTOM_UPLOAD_NAME, SelectedBackground.Custom(Uri.parse("content://a")).name)
        // Called with null, it yields null.
        assertEquals(null, ChatSkinPicker.State.Loaded.SelectedBackground(null))
    }

    @Test
    fun customOpensBackgroundsFromThemesAndKeepsTheSubTabOtherwise() {
        // Records every tab the selector asks for.
        val picked = mutableListOf<PickerTab>()
        // Compose state, so setting tab below recomposes the selector.
        var tab by mutableStateOf(PickerTab.Skins)
        compose.setContent {
            PreviewSurface {
                SkinOptionSelector(
                    state = ChatSkinPicker.State.Loaded.EMPTY,
                    selectedTab = tab,
                    onTabSelected = { picked += it },
                    contentPadding = PaddingValues(),
                )
            }
        }
        compose.onNodeWithText("Custom").performClick()
        // From Skins, Custom asks for Backgrounds.
        assertEquals(listOf(PickerTab.Backgrounds), picked)

        tab = PickerTab.Frames
        // From Frames, Custom asks for nothing, so the sub-tab stays; Themes then asks for Skins.
        compose.onNodeWithText("Custom").performClick()
        compose.onNodeWithText("Themes").performClick()
        assertEquals(listOf(PickerTab.Backgrounds, PickerTab.Skins), picked)
    }

    @Test
    fun tappingAVideosSpeakerIconTogglesItsSound() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Registers a single ProgressiveMediaSource.Factory in Koin for this test only.
        startKoin { modules(module { single { ProgressiveMediaSource.Factory(DefaultDataSource.Factory(context)) } }) }
        try {
            // Filled in during composition so the test can read the mute state afterwards.
            lateinit var video: ChatVideoState
            compose.setContent {
                val scope = rememberCoroutineScope()
                // remember keeps one ChatVideoState across recompositions.
                video = remember { ChatVideoState(scope, VideoPlayer(context), Uri.parse("file:///clip.mp4")) }
                PreviewSurface { ChatVideoContent(video) }
            }
            // The speaker icon must be the only clickable node, since onNode requires a single
            // match.
            compose.onNode(hasClickAction()).performClick()
            // One tap unmutes, so the video starts muted.
            assertEquals(false, video.isMuted)
            compose.onNode(hasClickAction()).performClick()
            assertEquals(true, video.isMuted)
            // Called by hand here, before Koin is stopped in the finally block.
            video.onDispose()
        } finally {
            // In finally, so Koin is stopped even when an assertion fails.
            stopKoin()
        }
    }
}
