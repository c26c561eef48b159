/*
 * Renders the WebRTC stats sheet: a bordered user picker at the top and, below it, the stats for
 * whichever user is selected. Selecting the own user shows outbound camera, microphone and
 * screenshare stats, while any other user shows that user's inbound streams. Every stats group is
 * drawn through StatsView, a collapsible section, and every field through StatsText, which prints
 * a bold value after its label. Candidate pair stats are listed in both views and are not filtered
 * by user.
 */
package fm.here.advanced.features.webrtcstats

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.features.room.data.MediaStream
import fm.here.design.components.DropdownMenu
import fm.here.design.components.DropdownMenuItem
import fm.here.design.components.InitialLetters
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TextButton
import fm.here.design.components.TopBar
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.Image
import fm.here.design.padding.plus
import fm.here.design.theme.ColorPalette
import fm.here.webrtc.rtc.stats.data.InboundMediaRtpStats
import fm.here.webrtc.rtc.stats.data.OutboundMediaRtpStats
import fm.here.webrtc.rtc.stats.data.RtcCandidatePairStats

/**
 * Circuit UI entry point; it only forwards the presenter's state and modifier to
 * WebRtcStatsContent.
 */
object WebRtcStatsUi : Ui<WebRtcStats.State> {
    @Composable
    override fun Content(state: WebRtcStats.State, modifier: Modifier) {
        WebRtcStatsContent(state = state, modifier = modifier)
    }
}

@Composable
fun WebRtcStatsContent(state: WebRtcStats.State, modifier: Modifier = Modifier) {
    // Seeded once from ownUserId, so the sheet opens on the own stats; a later change of ownUserId
    // in state does not reset the selection.
    var selectedUserId by remember { mutableStateOf(state.ownUserId) }
    // Opened by a click on the picker box and closed either by choosing a menu item or by
    // dismissing the menu.
    var userSelectionExpanded by remember { mutableStateOf(false) }
    Scaffold(
        modifier = modifier,
        topBar = {
            TopBar(title = "Webrtc Stats", onBackClick = null, modifier = Modifier.padding(it))
        },
        background = ColorPainter(ColorPalette.darkPurple.copy(alpha = 0.6f)),
    ) { contentPadding ->
        if (state.users.isEmpty()) return@Scaffold
        // Reached only when users is non-empty, so the body stays blank until at least one profile
        // has arrived.
        Column(
            modifier = Modifier
                .padding(contentPadding + PaddingValues(16.dp))
                .verticalScroll(rememberScrollState())
        ) {
            // Border and clip share the same 8 dp rounded shape, so the click ripple stays inside
            // the outline; because padding comes after clickable, the inner padding area is
            // tappable too.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, ColorPalette.white, RoundedCornerShape(8.dp))
                    .clip(RoundedCornerShape(8.dp))
                    .clickable {
                        userSelectionExpanded = true
                    }
                    .padding(8.dp)
            ) {
                // The selected id can be missing from users, for example after that user leaves
                // the room. The lookup then gives null, and UserItem falls back to a placeholder
                // avatar and the id text.
                UserItem(state.users[selectedUserId], selectedUserId)
                DropdownMenu(
                    expanded = userSelectionExpanded,
                    onDismissRequest = { userSelectionExpanded = false },
                    modifier = Modifier.padding(0.dp)
                ) {
                    // Adds one menu row per entry in users, keyed by user id so that each row
                    // keeps its own composition state, such as its avatar load flag, when the map
                    // changes.
                    state.users.forEach { (userId, user) ->
                        key(userId) {
                            // Choosing an item both sets the selection and closes the menu, so one
                            // click finishes the choice.
                            DropdownMenuItem(
                                onClick = {
                                    selectedUserId = userId
                                    userSelectionExpanded = false
                                }
                            ) {
                                UserItem(user, userId)
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            // The choice of view depends only on the id: the own id shows what this device sends,
            // and any other id shows what this device receives from that user.
            if (selectedUserId == state.ownUserId) {
                OwnWebRtcStatsView(state.stats)
            } else {
                RemoteWebRtcStatsView(state.stats, selectedUserId)
            }
        }
    }
}

@Composable
private fun UserItem(
    user: UserSummary?,
    userId: UserId,
) {
    // Starts false, so the initials overlay is drawn until the avatar reports success; it is drawn
    // again whenever a load starts or fails.
    var isImageVisible by remember { mutableStateOf(false) }
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(40.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // With a null user the image source is null and the circle background falls back to
            // hereBlue.
            Image(
                source = user?.avatar,
                contentDescription = null,
                modifier = Modifier
                    .clip(CircleShape)
                    .background(user?.defaultColor ?: ColorPalette.hereBlue),
                onLoading = { isImageVisible = false },
                onSuccess = { isImageVisible = true },
                onError = { isImageVisible = false },
                alignment = Alignment.Center,
                contentScale = ContentScale.Crop,
            )
            if (!isImageVisible) {
                // Example: displayName "Jane Doe" passes "Jane Doe" as text and "Doe" as text2. A
                // name without a space gives an empty text2, and a null user gives "?" with a null
                // text2.
                InitialLetters(
                    text = user?.displayName ?: "?",
                    text2 = user?.displayName?.substringAfter(" ", ""),
                    modifier = Modifier
                        .fillMaxSize(0.8f)
                        .align(Alignment.Center)
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        // Unknown users are labelled by userId.token, so a row never shows blank text.
        Text(user?.displayName ?: userId.token)
    }
}

/**
 * Shows what this device sends: first camera and microphone tracks, then screenshare tracks, then
 * candidate pairs. A null stats value takes both "No ... stats available" branches and renders no
 * items.
 */
@Composable
private fun OwnWebRtcStatsView(stats: fm.here.core.features.room.data.WebRtcStats?) {
    Column {
        // isNullOrEmpty covers both a null stats object and an empty list, so the header reads as
        // unavailable in either case.
        if (stats?.outboundMediaStats.isNullOrEmpty()) {
            Text("No Camera / Mic stats available", fontWeight = FontWeight.W700)
        } else {
            Text("My Camera / Microphone Stats", fontWeight = FontWeight.W700)
        }
        Spacer(Modifier.height(8.dp))
        stats?.outboundMediaStats?.forEach { mediaStats ->
            key(mediaStats.id) {
                // Audio and video entries go to their own renderers, keyed by the stats id so each
                // section keeps its expanded flag across stats updates.
                when (val data = mediaStats.data) {
                    is OutboundMediaRtpStats.OutboundMediaStatsData.AudioOutboundStatsData -> {
                        OutboundAudioStats(data)
                    }

                    is OutboundMediaRtpStats.OutboundMediaStatsData.VideoOutboundStatsData -> {
                        OutboundVideoStats(data)
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
        }
        if (stats?.outboundScreenStats.isNullOrEmpty()) {
            Text("No Screenshare stats available", fontWeight = FontWeight.W700)
        } else {
            Text("My Screenshare Video / Audio Stats", fontWeight = FontWeight.W700)
        }
        Spacer(Modifier.height(8.dp))
        // Screenshare entries use the same renderers as camera and microphone entries, so their
        // section titles are identical; only the header above tells them apart.
        stats?.outboundScreenStats?.forEach { screenStats ->
            key(screenStats.id) {
                when (val data = screenStats.data) {
                    is OutboundMediaRtpStats.OutboundMediaStatsData.AudioOutboundStatsData -> {
                        OutboundAudioStats(data)
                    }

                    is OutboundMediaRtpStats.OutboundMediaStatsData.VideoOutboundStatsData -> {
                        OutboundVideoStats(data)
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
        }
        // Candidate pairs get no header of their own, and a null stats value renders nothing here.
        stats?.outboundCandidatePairStats?.forEach { pairStats ->
            key(pairStats.id) {
                CandidatePairStats(pairStats.id, pairStats.data)
            }
        }
    }
}

/**
 * Shows what this device receives from selectedUserId. Each stream is looked up by building the
 * exact MediaStream key for that user, so at most one camera, one mic, one screen video and one
 * screen audio section appear.
 */
@Composable
private fun RemoteWebRtcStatsView(stats: fm.here.core.features.room.data.WebRtcStats?, selectedUserId: UserId) {
    Column {
        // any matches any stream kind belonging to the user; a null stats object or a null map
        // falls through the elvis to false, which gives the unavailable header.
        if (stats?.inboundMediaStats?.any { it.key.userId == selectedUserId } ?: false) {
            Text("Camera / Microphone Stats", fontWeight = FontWeight.W700)
        } else {
            Text("No Camera / Mic stats available", fontWeight = FontWeight.W700)
        }
        // apply makes the found entry the receiver, so data inside the block refers to that
        // entry's data field.
        stats?.inboundMediaStats?.get(
            MediaStream.VideoStream.CameraStream(userId = selectedUserId)
        )?.apply {
            // The cast relies on a camera key holding video data; if another data type were stored
            // under it, the cast would throw ClassCastException.
            InboundVideoStats(data as InboundMediaRtpStats.InboundMediaStatsData.VideoInboundMediaStatsData)
        }
        stats?.inboundMediaStats?.get(
            MediaStream.AudioStream.MicStream(userId = selectedUserId)
        )?.apply {
            // Same lookup for the microphone key, with the data cast to audio stats.
            InboundAudioStats(data as InboundMediaRtpStats.InboundMediaStatsData.AudioInboundMediaStatsData)
        }
        if (stats?.inboundScreenMediaStats?.any { it.key.userId == selectedUserId } ?: false) {
            Text("Screenshare Stats", fontWeight = FontWeight.W700)
        } else {
            Text("No Screenshare stats available", fontWeight = FontWeight.W700)
        }
        // Screenshare keys live in a map separate from the camera and mic keys, so they are looked
        // up in inboundScreenMediaStats.
        stats?.inboundScreenMediaStats?.get(
            MediaStream.VideoStream.ScreenVideoStream(userId = selectedUserId)
        )?.apply {
            InboundVideoStats(data as InboundMediaRtpStats.InboundMediaStatsData.VideoInboundMediaStatsData)
        }
        stats?.inboundScreenMediaStats?.get(
            MediaStream.AudioStream.ScreenAudioStream(userId = selectedUserId)
        )?.apply {
            InboundAudioStats(data as InboundMediaRtpStats.InboundMediaStatsData.AudioInboundMediaStatsData)
        }
        // Lists every candidate pair in the stats, whichever user is selected.
        stats?.inboundCandidatePairStats?.forEach { pairStats ->
            key(pairStats.id) {
                CandidatePairStats(pairStats.id, pairStats.data)
            }
        }
    }
}

@Composable
private fun InboundAudioStats(stats: InboundMediaRtpStats.InboundMediaStatsData.AudioInboundMediaStatsData) {
    StatsView("Audio Stats") {
        StatsText("Packets lost", stats.packetsLost)
        StatsText("Packets received", stats.packetsReceived)
        StatsText("Jitter", stats.jitter)
        StatsText("jitter", stats.jitter)
        StatsText("jitter buffer delay", stats.jitterBufferDelay)
        StatsText("jitter buffer count", stats.jitterBufferEmittedCount)
    }
}

@Composable
private fun InboundVideoStats(stats: InboundMediaRtpStats.InboundMediaStatsData.VideoInboundMediaStatsData) {
    StatsView("Video Stats") {
        // Width and height are joined into one row, so 1280 and 720 give "1280 x 720".
        StatsText("Resolution", "${stats.frameWidth} x ${stats.frameHeight}")
        StatsText("Framerate", stats.framesPerSecond)
        StatsText("Nack count", stats.nackCount)
        StatsText("Picture Loss count", stats.pliCount)
        StatsText("Decoder name", stats.decoderImplementation)
        StatsText("Dropped frame count", stats.framesDropped)
        StatsText("Frames received", stats.framesReceived)
        StatsText("Frames decoded", stats.framesDecoded)
        StatsText("Total decode time", stats.totalDecodeTime)
        StatsText("Packets received", stats.packetsReceived)
        StatsText("Packets lost", stats.packetsLost)
        StatsText("qpSum", stats.qpSum)
        StatsText("jitter", stats.jitter)
        StatsText("jitter buffer delay", stats.jitterBufferDelay)
        StatsText("jitter buffer count", stats.jitterBufferEmittedCount)
    }
}

/**
 * The id appears in the title, and callers also use it as the composition key, so each pair keeps
 * its own expanded state.
 */
@Composable
private fun CandidatePairStats(id: String, stats: RtcCandidatePairStats.RtcCandidatePairStatsData) {
    StatsView("Candidate Pair Stats $id") {
        StatsText("transportId", stats.transportId)
        StatsText("localCandidateId", stats.localCandidateId)
        StatsText("remoteCandidateId", stats.remoteCandidateId)
        StatsText("state", stats.state)
        StatsText("availableOutgoingBitrate", stats.availableOutgoingBitrate)
        StatsText("bytesDiscardedOnSend", stats.bytesDiscardedOnSend)
        StatsText("bytesReceived", stats.bytesReceived)
        StatsText("bytesSent", stats.bytesSent)
        StatsText("consentRequestsSent", stats.consentRequestsSent)
        StatsText("currentRoundTripTime", stats.currentRoundTripTime)
        StatsText("nominated", stats.nominated)
        StatsText("packetsDiscardedOnSend", stats.packetsDiscardedOnSend)
        StatsText("packetsReceived", stats.packetsReceived)
        StatsText("packetsSent", stats.packetsSent)
        StatsText("priority", stats.priority)
        StatsText("requestsReceived", stats.requestsReceived)
        StatsText("requestsSent", stats.requestsSent)
        StatsText("responsesReceived", stats.responsesReceived)
        StatsText("responsesSent", stats.responsesSent)
        StatsText("totalRoundTripTime", stats.totalRoundTripTime)
        StatsText("writable", stats.writable)
    }
}

@Composable
private fun OutboundAudioStats(stats: OutboundMediaRtpStats.OutboundMediaStatsData.AudioOutboundStatsData) {
    StatsView("Audio Stats") {
        StatsText("Nack count", stats.nackCount)
        StatsText("Target Bitrate", stats.targetBitrate)
        StatsText("Packets Sent", stats.packetsSent)
        StatsText("Retransmitted Packets", stats.retransmittedPacketsSent)
    }
}

@Composable
private fun OutboundVideoStats(stats: OutboundMediaRtpStats.OutboundMediaStatsData.VideoOutboundStatsData) {
    StatsView("Video Stats") {
        StatsText("Resolution", "${stats.frameWidth} x ${stats.frameHeight}")
        StatsText("Framerate", stats.framesPerSecond)
        StatsText("Nack count", stats.nackCount)
        StatsText("Picture Loss Indicator", stats.pliCount)
        StatsText("Quality limitation reason", stats.qualityLimitationReason)
        StatsText("Quality limitation resolution change", stats.qualityLimitationResolutionChanges)
        // Because of the safe call, a missing durations object prints "null s"; otherwise a value
        // of 2.5 prints "2.5 s".
        StatsText("Total cpu limitation duration", "${stats.qualityLimitationDurations?.cpu} s")
        StatsText("Total bandwidth limitation duration", "${stats.qualityLimitationDurations?.bandwidth} s")
        StatsText("Total non limited duration", "${stats.qualityLimitationDurations?.none} s")
        StatsText("Frames sent", stats.framesSent)
        StatsText("Frames encoded", stats.framesEncoded)
        StatsText("Total encode time", stats.totalEncodeTime)
        StatsText("Total packet send delay", stats.totalPacketSendDelay)
        StatsText("Encoder name", stats.encoderImplementation)
        StatsText("Packets Sent", stats.packetsSent)
        StatsText("qpSum", stats.qpSum)
        StatsText("Retransmitted Packets", stats.retransmittedPacketsSent)
    }
}

/**
 * Collapsible section that starts collapsed. The items lambda is composed only while the section
 * is expanded, so hidden stats add no rows to the layout.
 */
@Composable
private fun StatsView(statsTitle: String, statsItems: @Composable ColumnScope.() -> Unit) {
    // Held per section instance; callers key sections by stream or pair id, so the flag stays with
    // the same stream when the list changes.
    var expandStats by remember { mutableStateOf(false) }
    Column {
        TextButton(
            onClick = { expandStats = !expandStats },
            modifier = Modifier.padding(0.dp)
        ) {
            if (expandStats) {
                Text(text = "⌄ Hide $statsTitle", fontWeight = FontWeight.W700)
            } else {
                Text(text = "> Show $statsTitle", fontWeight = FontWeight.W700)
            }
        }
        if (expandStats) {
            statsItems()
        }
    }
}

/**
 * Renders "label: value" with only the value in bold. The value goes through a string template, so
 * null shows as the text null and other values as their toString form.
 */
@Composable
private fun StatsText(statsName: String, statsValue: Any?) {
    Text(
        buildAnnotatedString {
            append("$statsName: ")
            withStyle(SpanStyle(fontWeight = FontWeight.W700)) {
                append("$statsValue")
            }
        }
    )
}
