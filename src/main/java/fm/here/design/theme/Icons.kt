/*
 * Gathers the design system's icons behind one object, so screens ask for a Painter by role rather
 * than by drawable id or Material vector. Each property is a composable getter with no backing
 * field, so every read runs its call again and can only happen while composing. Two sources feed
 * it: app drawables go through the module's own painterResource helper, and Material icon vectors
 * go through Compose's rememberVectorPainter. Several roles map onto the same or similar artwork,
 * so swapping a source here changes every screen that reads that role.
 */
package fm.here.design.theme

import androidx.compose.material.icons.Icons as MaterialIcons
import androidx.compose.material.icons.filled.AddReaction
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.BluetoothAudio
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Colorize
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.DevicesOther
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.EmojiFlags
import androidx.compose.material.icons.filled.EmojiFoodBeverage
import androidx.compose.material.icons.filled.EmojiNature
import androidx.compose.material.icons.filled.EmojiObjects
import androidx.compose.material.icons.filled.EmojiPeople
import androidx.compose.material.icons.filled.EmojiSymbols
import androidx.compose.material.icons.filled.EmojiTransportation
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.FlashAuto
import androidx.compose.material.icons.filled.FlashOff
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.FlipCameraAndroid
import androidx.compose.material.icons.filled.FlipCameraIos
import androidx.compose.material.icons.filled.FlipToBack
import androidx.compose.material.icons.filled.FlipToFront
import androidx.compose.material.icons.filled.Flip
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Launch
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.QueryStats
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material.icons.filled.Usb
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material.icons.filled.WatchLater
import androidx.compose.material.icons.outlined.Email
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter

import fm.here.design.R
import fm.here.design.painter.painterResource

/**
 * Material's Icons is imported under the alias MaterialIcons so that name does not collide with
 * this object's own name, Icons. Every Filled and Outlined lookup below goes through that alias.
 */
object Icons {

    val add: Painter
        @Composable get() = painterResource(R.drawable.ic_add)

    val addFriend: Painter
        @Composable get() = painterResource(R.drawable.ic_add_friend)

    /**
     * Vector-backed getters like this one call rememberVectorPainter on each read. That call keeps
     * the painter for its call site across recompositions, so reading the same property at two
     * places in a layout yields two separate painters.
     */
    val addReaction: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.AddReaction)

    /**
     * Reads a drawable separate from the one behind add, so changing one resource leaves the other
     * as it is.
     */
    val addThick: Painter
        @Composable get() = painterResource(R.drawable.ic_add_thick)

    val arrowBack: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.ArrowBack)

    val arrowDropDown: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.ArrowDropDown)

    val arrowForward: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.ArrowForward)

    /**
     * The role name artboard reads the ic_add_artboard drawable, so trace this asset by the
     * drawable name rather than by the role.
     */
    val artboard: Painter
        @Composable get() = painterResource(R.drawable.ic_add_artboard)

    /**
     * Of the audio* roles, five use Material vectors and audioSpeaker alone uses a drawable, so
     * restyling the whole group means touching both kinds of source.
     */
    val audioBluetooth: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.BluetoothAudio)

    /**
     * audioEarpiece uses the Material Phone glyph, while the phone role further down uses
     * Smartphone, so the two roles never show the same picture.
     */
    val audioEarpiece: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Phone)

    val audioOther: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.DevicesOther)

    val audioSpeaker: Painter
        @Composable get() = painterResource(R.drawable.ic_room_speaker)

    val audioUSB: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Usb)

    val audioWiredHeadset: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Headset)

    val bookmark: Painter
        @Composable get() = painterResource(R.drawable.ic_bookmark)

    val bringToBack: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.FlipToBack)

    val bringToFront: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.FlipToFront)

    val callToRoom: Painter
        @Composable get() = painterResource(R.drawable.ic_call_to_room)

    /**
     * camera shows the PhotoCamera glyph, while cameraOff and cameraOn use the Videocam pair and
     * videoCamera near the end uses a drawable: four distinct pictures for camera-related roles.
     */
    val camera: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.PhotoCamera)

    val cameraOff: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.VideocamOff)

    val cameraOn: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Videocam)

    /**
     * caretDown uses KeyboardArrowDown and arrowDropDown uses ArrowDropDown, which are different
     * Material glyphs, so pick between them by role, not by look.
     */
    val caretDown: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.KeyboardArrowDown)

    val chevronRight: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.ChevronRight)

    /**
     * clear maps to the ic_close drawable, and no separate close role exists in this object.
     */
    val clear: Painter
        @Composable get() = painterResource(R.drawable.ic_close)

    /**
     * confirm reads the ic_check drawable, so a check mark is reached through this role name.
     */
    val confirm: Painter
        @Composable get() = painterResource(R.drawable.ic_check)

    val decor: Painter
        @Composable get() = painterResource(R.drawable.ic_room_tool_decor)

    val delete: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Delete)

    val deleteForever: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.DeleteForever)

    val download: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Download)

    val draw: Painter
        @Composable get() = painterResource(R.drawable.ic_room_tool_draw)

    val edit: Painter
        @Composable get() = painterResource(R.drawable.ic_edit)

    val effect: Painter
        @Composable get() = painterResource(R.drawable.ic_effect)

    /**
     * email takes the Outlined style, while emailFilled takes Filled.Mail; this is the only
     * Outlined vector in the object, which is why just one outlined import appears.
     */
    val email: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Outlined.Email)

    val emailFilled: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Mail)

    /**
     * The emojis* roles label emoji categories, but their glyph names do not line up one to one:
     * emojisActivity uses EmojiPeople, emojisPeople uses EmojiEmotions, emojisPlaces uses
     * EmojiTransportation and emojisRecents uses WatchLater.
     */
    val emojisActivity: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiPeople)

    val emojisFlags: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiFlags)

    val emojisFood: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiFoodBeverage)

    val emojisNature: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiNature)

    val emojisObjects: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiObjects)

    val emojisPeople: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiEmotions)

    val emojisPlaces: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiTransportation)

    val emojisRecents: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.WatchLater)

    val emojisSymbols: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiSymbols)

    val error: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Error)

    val eyeDropper: Painter
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.Colorize)

    val face: Painter
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.Face)

    val feed: Painter
        @Composable get() = painterResource(R.drawable.ic_room_feed)

    val flashAuto: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.FlashAuto)

    val flashOff: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.FlashOff)

    val flashOn: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.FlashOn)

    /**
     * flipCamera and flipCameraIos are both always available here. The getters do no platform
     * check, so choosing between the Android and iOS glyphs is left to the caller.
     */
    val flipCamera: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.FlipCameraAndroid)

    val flipCameraIos: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.FlipCameraIos)

    val friendRequests: Painter
        @Composable get() = painterResource(R.drawable.ic_friend_requests)

    val friends: Painter
        @Composable get() = painterResource(R.drawable.ic_friends)

    /**
     * gallery reads a room tool drawable, whereas galleryStack uses the Material PhotoLibrary
     * vector, so the two roles do not share artwork.
     */
    val gallery: Painter
        @Composable get() = painterResource(R.drawable.ic_room_tool_image)

    val galleryStack: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.PhotoLibrary)

    val gif: Painter
        @Composable get() = painterResource(R.drawable.ic_room_tool_gif)

    /**
     * gifSticker and gifText read the sticker picker and text picker drawables, not a GIF asset,
     * despite sharing the gif prefix with the gif role above.
     */
    val gifSticker: Painter
        @Composable get() = painterResource(R.drawable.ic_sticker_picker)

    val gifText: Painter
        @Composable get() = painterResource(R.drawable.ic_text_picker)

    val headHandsSparkle: Painter
        @Composable get() = painterResource(R.drawable.ic_room_head_hand_sparkle)

    val info: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Info)

    val launch: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Launch)

    val leave: Painter
        @Composable get() = painterResource(R.drawable.ic_leave)

    val lock: Painter
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.Lock)

    val lockOpen: Painter
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.LockOpen)

    val mediaPlayer: Painter
        @Composable get() = painterResource(R.drawable.ic_add_mediaplayer)

    val message: Painter
        @Composable get() = painterResource(R.drawable.ic_room_dms)

    val microphoneOff: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.MicOff)

    val microphoneOn: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Mic)

    val mirror: Painter
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.Flip)

    val moreVert: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.MoreVert)

    /**
     * mute and unmute use the notification bell pair (NotificationsOff and NotificationsActive),
     * while speakerMute and speakerUnmute use the volume pair. The names differ only by the
     * speaker prefix, so check which pair a screen needs.
     */
    val mute: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.NotificationsOff)

    val myStuff: Painter
        @Composable get() = painterResource(R.drawable.ic_my_stuff)

    val newDm: Painter
        @Composable get() = painterResource(R.drawable.ic_new_dm)

    val palette: Painter
    	@Composable get() = painterResource(R.drawable.ic_palette)

    /**
     * passwordHide shows VisibilityOff and passwordShow shows Visibility, so each role names the
     * action taken rather than the current state of the field.
     */
    val passwordHide: Painter
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.VisibilityOff)

    val passwordShow: Painter
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.Visibility)

    val pause: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Pause)

    /**
     * phone uses the Smartphone glyph, unlike audioEarpiece, which uses the handset-style Phone
     * glyph.
     */
    val phone: Painter
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.Smartphone)

    val play: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.PlayArrow)

    val queryStats: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.QueryStats)

    val remix: Painter
        @Composable get() = painterResource(R.drawable.ic_remix)

    val remove: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Remove)

    val replay: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Replay)

    val roomUserCount: Painter
        @Composable get() = painterResource(R.drawable.ic_lobby_room_count_person)

    val search: Painter
        @Composable get() = painterResource(R.drawable.ic_search)

    /**
     * sendChat is drawn with the plain ArrowUpward vector rather than a dedicated send glyph.
     */
    val sendChat: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.ArrowUpward)

    val settings: Painter
        @Composable get() = painterResource(R.drawable.ic_settings)

    val share: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Share)

    val shareScreen: Painter
        @Composable get() = painterResource(R.drawable.ic_room_tool_screen_share)

    val signOut: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Logout)

    val snapGhost: Painter
        @Composable get() = painterResource(R.drawable.ic_snap_ghost)

    val sparkles: Painter
    	@Composable get() = painterResource(R.drawable.ic_sparkles)

    val speakerMute: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.VolumeOff)

    val speakerUnmute: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.VolumeUp)

    val stickerText: Painter
        @Composable get() = painterResource(R.drawable.ic_room_tool_sticker_text)

    val stop: Painter
        @Composable get() = painterResource(R.drawable.ic_room_stop)

    /**
     * Every tab* role is backed by a drawable, none by a Material vector, so their look is set
     * entirely by the module's resources.
     */
    val tabAccessories: Painter
        @Composable get() = painterResource(R.drawable.ic_room_decor_accessories)

    val tabBlinkies: Painter
        @Composable get() = painterResource(R.drawable.ic_category_blinkies)

    val tabBubbleStyle: Painter
        @Composable get() = painterResource(R.drawable.ic_tab_bubble_style)

    val tabChatFrames: Painter
        @Composable get() = painterResource(R.drawable.ic_chat_frames)

    val tabChatParticles: Painter
    	@Composable get() = painterResource(R.drawable.ic_chat_particles)


    /**
     * tabDecorations and tabFrames both read ic_room_decor_decorations, so they render the same
     * picture, and a change to that drawable shows up in both tabs.
     */
    val tabDecorations: Painter
        @Composable get() = painterResource(R.drawable.ic_room_decor_decorations)

    val tabFrames: Painter
    	@Composable get() = painterResource(R.drawable.ic_room_decor_decorations)

    val tabPets: Painter
        @Composable get() = painterResource(R.drawable.ic_room_decor_pets)

    val tabReactions: Painter
        @Composable get() = painterResource(R.drawable.ic_category_reactions)

    /**
     * tabRemixSearch reads ic_category_search, a different drawable from the ic_search behind the
     * search role.
     */
    val tabRemixSearch: Painter
        @Composable get() = painterResource(R.drawable.ic_category_search)

    val tabSeating: Painter
        @Composable get() = painterResource(R.drawable.ic_room_decor_seating)

    val tabSnacks: Painter
        @Composable get() = painterResource(R.drawable.ic_room_decor_snacks)

    val tabTextStyle: Painter
    	@Composable get() = painterResource(R.drawable.ic_tab_text_style)

    /**
     * textStyle reads ic_chat_style_t, which is separate from the ic_tab_text_style drawable used
     * by tabTextStyle.
     */
    val textStyle: Painter
        @Composable get() = painterResource(R.drawable.ic_chat_style_t)

    val trending: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.TrendingUp)

    val unfriend: Painter
        @Composable get() = painterResource(R.drawable.ic_unfriend)

    /**
     * Forms a pair with mute: both come from the Material notifications glyphs, so they match in
     * style when toggled.
     */
    val unmute: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.NotificationsActive)

    val upload: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Upload)

    val userCards: Painter
    	@Composable get() = painterResource(R.drawable.ic_user_cards)

    /**
     * videoCamera is drawable-backed and differs from the Videocam vector behind cameraOn. Every
     * drawable getter like this one needs its id to exist in the module's R class at build time,
     * or this file fails to compile.
     */
    val videoCamera: Painter
        @Composable get() = painterResource(R.drawable.ic_video_camera)
}
