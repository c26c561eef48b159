/*
 * Holds the UI state of a room's overlay: whether the tool panel is expanded, reduced mode, a
 * fading lock indicator, recent reactions, drawing color slots and the media button states. The
 * overlay configuration is not set directly; it is derived from the board selection and the
 * selected tool, so it recomputes whenever either changes. User actions such as opening chat or
 * adding a reaction go out through the send callback, while update pushes incoming room values in.
 * Only the expanded and reduced flags survive saving, through the parcelable Snapshot that the
 * companion Saver writes and restores.
 */
package fm.here.ui.features.room.overlay

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.unit.DpOffset
import fm.here.core.data.BoardElementId
import fm.here.core.data.Emoji
import fm.here.core.data.toImmutableList
import fm.here.core.features.board.data.isDeletable
import fm.here.core.features.board.data.isSavable
import fm.here.core.features.profile.UserProfileManager
import fm.here.design.theme.ColorPalette
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardToolsState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.Room
import fm.here.ui.features.room.canvas.state.RoomHeadHandsState
import fm.here.ui.features.room.feed.RoomFeed
import fm.here.ui.features.room.overlay.tools.RoomCanvasTool
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import timber.log.Timber

class RoomOverlayState(
    private val elements: BoardElementsState,
    val viewport: BoardViewportState,
    val headHands: RoomHeadHandsState,
    private val selection: BoardSelectionState,
    private val tools: BoardToolsState<RoomCanvasTool>,
    private val showSaveToDevice: Boolean,
    private val send: (Room.Event) -> Unit,
    snapshot: Snapshot = Snapshot(),
) {
    /**
     * Seeded from the snapshot so that a restored instance keeps the panel open or closed as it
     * was before.
     */
    var isRoomToolsExpanded: Boolean by mutableStateOf(snapshot.isRoomToolsExpanded)

    var isReduced: Boolean by mutableStateOf(snapshot.isReduced)
        private set

    /**
     * Opacity of the lock indicator; it starts hidden at 0 and only showLock changes it.
     */
    val lockAlpha = Animatable(0f)

    var lockPosition: DpOffset by mutableStateOf(DpOffset.Zero)
        private set

    /**
     * Which set of controls the overlay shows; values come only from the derived configuration
     * state.
     */
    sealed interface Configuration {
        data object Default : Configuration
        data class ElementTools(
            val elementId: BoardElementId,
            val isElementDeletable: Boolean,
            val isElementLocked: Boolean,
            val isElementSavable: Boolean,
        ) : Configuration

        data object DrawTools : Configuration
        data object HeadHands : Configuration
        data object Reactions : Configuration
    }

    /**
     * Most recently used reaction first; update rebuilds it and addReaction reorders it.
     */
    private val mutableReactions = mutableStateListOf<Emoji>()

    /**
     * A plain field rather than Compose state, so writes from update do not by themselves trigger
     * recomposition.
     */
    internal var membersCanAddContent: Boolean = true
        private set

    var videoButtonState: VideoButtonState by mutableStateOf(VideoButtonState.Disabled)
        private set

    var audioButtonState: AudioButtonState by mutableStateOf(AudioButtonState.Disabled)
        private set

    var feedUnreadCount: Int by mutableIntStateOf(0)
        private set

    /**
     * Editable copy of the palette; selectTool may overwrite a slot with a custom color, but it
     * never adds or removes slots.
     */
    private val mutableDrawingColors: MutableList<Color> = ColorPalette.drawingColors.toMutableStateList()

    /**
     * Selection takes priority over tools: in Select mode the selected element decides the tools
     * shown, otherwise the selected tool does. If the selected element cannot be found, it logs
     * and falls back to Default instead of throwing. Save to device is offered only when the
     * element is savable and showSaveToDevice is true.
     */
    private val configurationState = derivedStateOf {
        if (selection.mode is BoardSelectionState.Mode.Select) {
            val selectedElementState = elements.get(selection.selectedElementId) ?: run {
                log.e("selectedElementState is null while selection.mode is Select")
                return@derivedStateOf Configuration.Default
            }
            Configuration.ElementTools(
                elementId = selectedElementState.element.id,
                isElementDeletable = selectedElementState.element.isDeletable(),
                isElementLocked = selectedElementState.element.isLocked,
                isElementSavable = selectedElementState.element.isSavable() && showSaveToDevice,
            )
        } else when (val selectedTool = selectedTool) {
            null -> Configuration.Default
            is RoomCanvasTool.Draw -> Configuration.DrawTools
            is RoomCanvasTool.HeadHand -> Configuration.HeadHands
            is RoomCanvasTool.Reactions -> Configuration.Reactions
        }
    }

    val configuration: Configuration by configurationState

    val selectedTool: RoomCanvasTool? get() = tools.selectedTool
    /**
     * Each read of these getters builds a new immutable copy of the backing state list.
     */
    val reactions: PersistentList<Emoji> get() = mutableReactions.toImmutableList()
    val drawingColors: PersistentList<Color> get() = mutableDrawingColors.toImmutableList()

    fun expandChat() {
        send(Room.Event.FocusRoomFeed)
        send(Room.Event.RoomFeedEvent(RoomFeed.Event.MarkAsRead))
    }

    /**
     * Clearing both selection and tool makes the derived configuration Default; closeAllTools does
     * the same but collapses the panel.
     */
    fun expandRoomTools() {
        isRoomToolsExpanded = true
        selection.reset()
        tools.selectTool(null)
    }

    fun closeAllTools() {
        isRoomToolsExpanded = false
        selection.reset()
        tools.selectTool(null)
    }

    fun toggleReduced() {
        isReduced = !isReduced
    }

    fun onElementSelected() {
        isReduced = false
    }

    /**
     * Removing before inserting at 0 moves an existing emoji to the front without duplicating it;
     * for example, [A, B, C] with C added becomes [C, A, B].
     */
    fun addReaction(reaction: Emoji) {
        mutableReactions.remove(reaction)
        mutableReactions.add(0, reaction)
        send(Room.Event.AddRecentReaction(reaction))
    }

    /**
     * Snapping to 1 restarts the fade from full opacity even if an earlier fade was still running.
     * The call then suspends for about one second until the indicator is transparent again.
     */
    suspend fun showLock(position: DpOffset) {
        isReduced = false
        lockPosition = position
        lockAlpha.snapTo(1.0f)
        lockAlpha.animateTo(0.0f, tween(durationMillis = 1000, delayMillis = 0, easing = EaseOut))
    }

    fun selectTool(tool: RoomCanvasTool?) {
        tools.selectTool(when (tool) {
            is RoomCanvasTool.Draw -> {
                // An unspecified color falls back to the first palette slot.
                val color = tool.color.takeOrElse { mutableDrawingColors.first() }
                if (!mutableDrawingColors.contains(color)) {
                    // Replace the currently selected color slot (or the first one) with the new color
                    val selectedTool = selectedTool
                    val selectedColor = (selectedTool as? RoomCanvasTool.Draw)?.color
                    // The slot that is replaced is the one holding the current Draw color, or slot
                    // 0 if no Draw tool is active or its color is not in the list (indexOf gives
                    // -1, which is raised to 0). For example, with slots [R, G, B], the current
                    // color G and a new color P, the slots become [R, P, B].
                    val index = selectedColor?.let { mutableDrawingColors.indexOf(it).coerceAtLeast(0) } ?: 0
                    mutableDrawingColors[index] = color
                }
                tool.copy(color = color)
            }
            else -> tool
        })
    }

    fun update(
        recentReactions: PersistentList<Emoji>,
        reactions: PersistentMap<Char, Emoji>,
        membersCanAddContent: Boolean,
        videoButtonState: VideoButtonState,
        audioButtonState: AudioButtonState,
        feedUnreadCount: Int,
    ) {
        mutableReactions.clear()
        // Recent reactions come first, then the default reactions merged with the room's
        // reactions, where a room entry replaces a default entry that has the same key.
        mutableReactions.addAll(recentReactions + (UserProfileManager.defaultReactions + reactions).values)
        this.membersCanAddContent = membersCanAddContent
        this.videoButtonState = videoButtonState
        this.audioButtonState = audioButtonState
        this.feedUnreadCount = feedUnreadCount
    }

    /**
     * Captures only the two flags; reactions, colors, lock and button states start from their
     * defaults after a restore until update runs again.
     */
    private fun snapshot() = Snapshot(isRoomToolsExpanded, isReduced)

    class Snapshot(
        val isRoomToolsExpanded: Boolean = false,
        val isReduced: Boolean = false,
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Snapshot> = object : Parcelable.Creator<Snapshot> {
                // Reads in the same order that writeToParcel writes, expanded first and then
                // reduced; any nonzero int means true.
                override fun createFromParcel(parcel: Parcel) = Snapshot(parcel.readInt() != 0, parcel.readInt() != 0)
                override fun newArray(size: Int) = arrayOfNulls<Snapshot>(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (isRoomToolsExpanded) 1 else 0)
            dest.writeInt(if (isReduced) 1 else 0)
        }
    }

    companion object {
        private val log: Timber.Tree get() = Timber.tag("RoomOverlayState")

        /**
         * The collaborators are captured here rather than saved, so a restored instance is given
         * the ones passed to this call and takes only the two flags from the saved Snapshot.
         */
        fun Saver(
            elements: BoardElementsState,
            viewport: BoardViewportState,
            headHands: RoomHeadHandsState,
            selection: BoardSelectionState,
            tools: BoardToolsState<RoomCanvasTool>,
            showSaveToDevice: Boolean,
            send: (Room.Event) -> Unit,
        ): Saver<RoomOverlayState, Snapshot> {
            return Saver(
                save = { it.snapshot() },
                restore = {
                    RoomOverlayState(
                        elements = elements,
                        viewport = viewport,
                        headHands = headHands,
                        selection = selection,
                        tools = tools,
                        showSaveToDevice = showSaveToDevice,
                        send = send,
                        snapshot = it,
                    )
                },
            )
        }
    }
}
