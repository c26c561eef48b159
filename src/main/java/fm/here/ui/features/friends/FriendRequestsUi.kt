/*
 * Renders the friend-requests sheet in one of two ways. Received requests appear as rows with
 * approve and ignore buttons, sent requests as rows labelled sent, and an illustrated empty state
 * shows when there are neither. FriendRequestsUi hands the state to FriendRequestsContent, which
 * turns event sending into per-user callbacks for the private FriendRequests list. That list keeps
 * a retained map of FriendRequestRowState, updated from the state's pending map, so a row can
 * finish its exit animation after its request is gone. FriendRequestRow plays the approve or
 * ignore animation whenever a row's status changes.
 */
package fm.here.ui.features.friends

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.design.components.ActionButton
import fm.here.design.components.ListHeaderRow
import fm.here.design.components.Text
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.Image
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.LightTheme
import fm.here.design.theme.PreviewSurface
import fm.here.ui.data.PendingRequestStatus
import fm.here.ui.data.stillPending
import fm.here.uicore.config.Config
import fm.here.uicore.util.consumeTaps
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.launch

/**
 * Circuit entry point; all rendering goes through FriendRequestsContent.
 */
object FriendRequestsUi : Ui<FriendRequests.State> {
  @Composable
  override fun Content(state: FriendRequests.State, modifier: Modifier) {
    FriendRequestsContent(state = state, modifier = modifier)
  }
}

@Composable
internal fun FriendRequestsContent(
    state: FriendRequests.State,
    modifier: Modifier = Modifier,
) {
    LightTheme {
        with(state) {
            // The three callbacks are rebuilt only when state changes, so a new State with a
            // different send yields new lambdas, while an equal state reuses them.
            FriendRequests(
                config,
                pendingFriendRequests,
                sentFriendRequests,
                users,
                onAcceptClick = remember(state) { { userId: UserId -> send(FriendRequests.Event.ApproveRequest(userId)) } },
                onIgnoreClick = remember(state) { { userId: UserId -> send(FriendRequests.Event.IgnoreRequest(userId)) } },
                onUserClick = remember(state) { { userId: UserId -> send(FriendRequests.Event.OnUserClick(userId)) } },
                modifier.consumeTaps(),
            )
        }
    }
}

/**
 * requests drives the received rows through the retained states map, sent is rendered straight
 * from the list, and users supplies summaries for both sections.
 */
@Composable
private fun FriendRequests(
    config: Config,
    requests: PersistentMap<UserId, PendingRequestStatus>,
    sent: PersistentList<UserId>,
    users: PersistentMap<UserId, UserSummary>,
    onAcceptClick: (UserId) -> Unit,
    onIgnoreClick: (UserId) -> Unit,
    onUserClick: (UserId) -> Unit,
    modifier: Modifier = Modifier,
) {

    // Persist the row states as we may animate them out even after the backing repository
    //'forgets' about them.
    val states = rememberRetained { mutableStateMapOf<UserId, FriendRequestRowState>() }
    // Each composition walks the incoming requests. An id already in states is updated whatever
    // its status, but an unknown id gets an entry only if stillPending is true. So an id that
    // first arrives as not still pending gets no row, while one that was Received and becomes
    // Approved keeps its entry and animates out. Ids absent from requests keep their entries with
    // their last status.
    requests.forEach { (userId, status) ->
        // But... we only create new item states for 'still pending' requests.
        (states[userId] ?: if (status.stillPending) {
            FriendRequestRowState(userId).also { states[userId] = it }
        } else {
            null
        })?.let {
            // user and status are rewritten on every pass, so a row whose summary was null fills
            // in once users contains it.
            it.user = users[userId]
            it.status = status
        }
    }

    // derivedStateOf re-reads the snapshot map whenever entries are added or removed, so the list
    // updates without a new states object; changes to a row's fields alone do not rebuild it.
    val requestStates by remember(states) { derivedStateOf { states.values.toImmutableList() } }
    // The empty layout appears only when no row states remain and nothing was sent, so a row still
    // fading out keeps the list on screen.
    if (requestStates.isEmpty() && sent.isEmpty()) {
        // A full-width square box: the image is cropped to fill it and the message sits near its
        // top.
        Box(
            modifier
                .aspectRatio(1f)
                .fillMaxWidth()
                .background(color = ColorPalette.hereGray),
            contentAlignment = Alignment.TopCenter,
        ) {
            Image(
                config.assets.noFriendRequestsImage,
                contentDescription = null,
                Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )

            Text(
                stringResource(fm.here.ui.R.string.friends_no_requests),
                Modifier.padding(
                    vertical = 64.dp,
                    horizontal = 32.dp,
                ),
                color = ColorPalette.white,
                fontSize = 30.sp,
                fontWeight = FontWeight.W700,
                textAlign = TextAlign.Center,
            )
        }
    } else {
        LazyColumn(
            modifier
                .background(color = ColorPalette.white)
                .consumeContentPadding()
        ) {
            // The header count includes rows still animating out. For example, two Received rows
            // plus one Approved row that is fading out give 3.
            if (requestStates.isNotEmpty()) {
                item {
                    ListHeaderRow(
                        stringResource(
                            fm.here.ui.R.string.friends_requests_header_fmt,
                            requestStates.size,
                        ),
                    )
                }
            }

            // Keying on the user id keeps each row's remembered animation state attached to the
            // same request as the list changes.
            items(
                requestStates,
                key = { "request:${it.userId.token}" }
            ) { state ->
                friendRequestItem(state, onUserClick, onAcceptClick, onIgnoreClick, states)
            }

            if (sent.isNotEmpty()) {
                item {
                    ListHeaderRow(
                        stringResource(fm.here.ui.R.string.friends_pending_header_fmt, sent.size),
                    )
                }
            }

            items(sent, key = FriendRequestsSentLabel) { userId ->
                pendingRequestItem(userId, onUserClick, users)
            }
        }
    }
}

/**
 * One received request; once its row has animated out, its state leaves [states].
 */
@Composable
private fun LazyItemScope.friendRequestItem(
    state: FriendRequestRowState,
    onUserClick: (UserId) -> Unit,
    onAcceptClick: (UserId) -> Unit,
    onIgnoreClick: (UserId) -> Unit,
    states: SnapshotStateMap<UserId, FriendRequestRowState>,
) {
    // The approve, ignore, finish and tap handlers are built for this row from the shared
    // callbacks and its state; states is passed only for the finish handler.
    FriendRequestRow(
        state,
        onApproveClick = FriendRequestAcceptClick(onAcceptClick, state),
        onIgnoreClick = FriendRequestIgnoreClick(onIgnoreClick, state),
        onFinishedAnimatingOut = FriendRequestRemoveClick(states, state),
        modifier = Modifier.fillParentMaxWidth().clickable(onClick = FriendRequestUserClick(onUserClick, state)),
    )
}

/**
 * One sent request, marked as sent.
 */
@Composable
private fun LazyItemScope.pendingRequestItem(
    userId: UserId,
    onUserClick: (UserId) -> Unit,
    users: PersistentMap<UserId, UserSummary>,
) {
    // users[userId] is null until that summary is loaded, and FriendRow receives it as it is.
    FriendRow(
        users[userId],
        Modifier.fillParentMaxWidth().clickable(onClick = SentUserClick(onUserClick, userId.token)),
    ) {
        Text(stringResource(fm.here.ui.R.string.friends_add_button_sent), fontSize = 14.sp)
    }
}

/**
 * Draws one received request and animates it out when its status becomes Approved or Ignored,
 * calling onFinishedAnimatingOut after the fade. Both buttons are enabled only while the status is
 * Received. PendingApproved and PendingIgnored mark the matching button as in progress.
 */
@Composable
internal fun FriendRequestRow(
    state: FriendRequestRowState,
    onApproveClick: () -> Unit,
    onIgnoreClick: () -> Unit,
    onFinishedAnimatingOut: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Bounds of the approve button in its grandparent's coordinates; the green circle is centred
    // on it.
    var approvedButtonBounds by remember { mutableStateOf(Rect.Zero) }
    // Circle radius as a fraction, from 0 to 1, of the row's larger side.
    val animatedBackgroundFraction = remember { Animatable(0f) }
    val originalAlpha = 1f
    val alphaAnimatable = remember { Animatable(originalAlpha) }

    val status = state.status
    // The effect restarts on every status change and cancels any running animation. Both values
    // snap back first, so returning to Received after Ignored shows the row at full opacity with
    // no circle.
    LaunchedEffect(status) {
        animatedBackgroundFraction.snapTo(0f)
        alphaAnimatable.snapTo(originalAlpha)

        when (status) {
            // Approved runs in sequence in one child coroutine: the circle grows to a radius equal
            // to the row's larger side, then the row fades to 0, and only then does the finish
            // callback fire.
            PendingRequestStatus.Approved -> launch {
                animatedBackgroundFraction.animateTo(1f)
                alphaAnimatable.animateTo(0f)
                onFinishedAnimatingOut()
            }
            // Ignored skips the circle and only fades before calling the finish callback.
            PendingRequestStatus.Ignored -> launch {
                alphaAnimatable.animateTo(0f)
                onFinishedAnimatingOut()
            }
            // we do nothing
            PendingRequestStatus.Received -> {}
            PendingRequestStatus.PendingApproved -> {}
            PendingRequestStatus.PendingIgnored -> {}
        }
    }
    // clipToBounds keeps the circle inside the row. The animatables are read in the graphicsLayer
    // and drawBehind lambdas, so each animation frame redraws without recomposing the row.
    FriendRow(
        state.user,
        modifier
            .clipToBounds()
            .graphicsLayer { alpha = alphaAnimatable.value }
            .drawBehind {
                drawCircle(
                    ColorPalette.hereEmerald,
                    size.maxDimension * animatedBackgroundFraction.value,
                    approvedButtonBounds.center,
                )
            },
    ) {
        ActionButton(
            Icons.confirm,
            contentDescription = null,
            onClick = onApproveClick,
            Modifier.onGloballyPositioned {
                // localBoundingBoxOf maps the button's bounds into its grandparent's space; if
                // either parent is missing, Rect.Zero puts the circle's centre at the origin.
                approvedButtonBounds = it.parentCoordinates?.parentCoordinates
                    ?.localBoundingBoxOf(it) ?: Rect.Zero
            },
            backgroundColor = ColorPalette.hereEmerald,
            enabled = status == PendingRequestStatus.Received,
            inProgress = status == PendingRequestStatus.PendingApproved,
        )

        ActionButton(
            Icons.clear,
            contentDescription = null,
            onClick = onIgnoreClick,
            backgroundColor = ColorPalette.faintBlack,
            enabled = status == PendingRequestStatus.Received,
            inProgress = status == PendingRequestStatus.PendingIgnored,
        )
    }
}

/**
 * Interactive preview: the buttons run the preview helpers on the shared state, and tapping the
 * row resets its status to Received so the animation can be replayed.
 */
@Suppress("UNUSED")
@Preview
@Composable
private fun FriendRequestRowPreview() {
    // remember keeps one state across recompositions so status changes persist, while user is
    // reassigned on every composition.
    val state = remember { FriendRequestRowState(UserId.EMPTY) }
    state.user = UserSummary.EMPTY.copy(displayName = "Preview User", username = "coolguy")
    val scope = rememberCoroutineScope()

    PreviewSurface {
        FriendRequestRow(
            state,
            onApproveClick = {
                scope.launch {
                    approveFriendRequestRowPreview(state)
                }
            },
            onIgnoreClick = {
                scope.launch {
                    ignoreFriendRequestRowPreview(state)
                }
            },
            onFinishedAnimatingOut = {},
            Modifier.fillMaxWidth().clickable {
                state.status = PendingRequestStatus.Received
            }
        )
    }
}

@Suppress("UNUSED")
@Preview
@Composable
private fun FriendRequestsContentPreview_Empty() {
    PreviewSurface(lightMode = true) {
        // EMPTY has neither requests nor sent ids, so this shows the empty layout.
        FriendRequestsContent(FriendRequests.State.EMPTY)
    }
}

@Suppress("UNUSED")
@Preview
@Composable
fun FriendRequestsContentPreview() {
    // The four ids "0" to "3" serve both as Received requests and as sent requests, so both
    // sections show four rows under their headers.
    val requesterIds = remember { (0 until 4).map { UserId(it.toString()) }.toImmutableList() }
    val requests = remember { requesterIds.associateWith { PendingRequestStatus.Received }.toImmutableMap() }
    val users = remember {
        requesterIds
            .associateWith { UserSummary.EMPTY.copy(it, displayName = "User ${it.token}", username = it.token) }
            .toImmutableMap()
    }

    PreviewSurface(lightMode = true) {
        FriendRequestsContent(
            FriendRequests.State.EMPTY.copy(
                pendingFriendRequests = requests,
                sentFriendRequests = requesterIds,
                users = users
            )
        )
    }
}
