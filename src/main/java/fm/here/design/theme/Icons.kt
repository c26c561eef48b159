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

object Icons {

    val Add: Painter
        /**
         * This painterResource is the project's own function from fm.here.design.painter, not the
         * Compose UI one. Every drawable entry below follows this pattern.
         */
        @Composable get() = painterResource(R.drawable.ic_add)

    val AddFriend: Painter
        @Composable get() = painterResource(R.drawable.ic_add_friend)

    val AddReaction: Painter
        /**
         * rememberVectorPainter remembers the painter at the position of the read in composition,
         * so two reads in one composable give two separate painters. Every Material vector entry
         * below follows this pattern.
         */
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.AddReaction)

    val AddThick: Painter
        @Composable get() = painterResource(R.drawable.ic_add_thick)

    val ArrowBack: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.ArrowBack)

    val ArrowDropDown: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.ArrowDropDown)

    val ArrowForward: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.ArrowForward)

    val Artboard: Painter
        /**
         * Property and resource names differ here: Artboard draws ic_add_artboard.
         */
        @Composable get() = painterResource(R.drawable.ic_add_artboard)

    val AudioBluetooth: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.BluetoothAudio)

    val AudioEarpiece: Painter
        /**
         * The earpiece route is drawn with the Phone vector, while the Phone entry further down
         * uses Smartphone. When tracing an icon, search by the vector or resource name rather than
         * the property name.
         */
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Phone)

    val AudioOther: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.DevicesOther)

    val AudioSpeaker: Painter
        @Composable get() = painterResource(R.drawable.ic_room_speaker)

    val AudioUSB: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Usb)

    val AudioWiredHeadset: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Headset)

    val Bookmark: Painter
        @Composable get() = painterResource(R.drawable.ic_bookmark)

    val BringToBack: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.FlipToBack)

    val BringToFront: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.FlipToFront)

    val CallToRoom: Painter
        @Composable get() = painterResource(R.drawable.ic_call_to_room)

    val Camera: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.PhotoCamera)

    val CameraOff: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.VideocamOff)

    val CameraOn: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Videocam)

    val CaretDown: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.KeyboardArrowDown)

    val ChevronRight: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.ChevronRight)

    val Clear: Painter
        @Composable get() = painterResource(R.drawable.ic_close)

    val Confirm: Painter
        @Composable get() = painterResource(R.drawable.ic_check)

    val Decor: Painter
        @Composable get() = painterResource(R.drawable.ic_room_tool_decor)

    val Delete: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Delete)

    val DeleteForever: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.DeleteForever)

    val Download: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Download)

    val Draw: Painter
        @Composable get() = painterResource(R.drawable.ic_room_tool_draw)

    val Edit: Painter
        @Composable get() = painterResource(R.drawable.ic_edit)

    val Effect: Painter
        @Composable get() = painterResource(R.drawable.ic_effect)

    val Email: Painter
        /**
         * Outlined style, unlike every other Material entry here, which all use Filled.
         */
        @Composable get() = rememberVectorPainter(MaterialIcons.Outlined.Email)

    val EmailFilled: Painter
        /**
         * Uses the Filled Mail vector rather than a Filled Email vector.
         */
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Mail)

    val EmojisActivity: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiPeople)

    val EmojisFlags: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiFlags)

    val EmojisFood: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiFoodBeverage)

    val EmojisNature: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiNature)

    val EmojisObjects: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiObjects)

    val EmojisPeople: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiEmotions)

    val EmojisPlaces: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiTransportation)

    val EmojisRecents: Painter
        /**
         * The recents tab uses the WatchLater vector rather than an emoji vector.
         */
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.WatchLater)

    val EmojisSymbols: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.EmojiSymbols)

    val Error: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Error)

    val EyeDropper: Painter
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.Colorize)

    val Face: Painter
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.Face)

    val Feed: Painter
        @Composable get() = painterResource(R.drawable.ic_room_feed)

    val FlashAuto: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.FlashAuto)

    val FlashOff: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.FlashOff)

    val FlashOn: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.FlashOn)

    val FlipCamera: Painter
        /**
         * Takes the Android variant of the flip vector; FlipCameraIos below takes the iOS variant.
         */
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.FlipCameraAndroid)

    val FlipCameraIos: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.FlipCameraIos)

    val FriendRequests: Painter
        @Composable get() = painterResource(R.drawable.ic_friend_requests)

    val Friends: Painter
        @Composable get() = painterResource(R.drawable.ic_friends)

    val Gallery: Painter
        @Composable get() = painterResource(R.drawable.ic_room_tool_image)

    val GalleryStack: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.PhotoLibrary)

    val Gif: Painter
        @Composable get() = painterResource(R.drawable.ic_room_tool_gif)

    val GifSticker: Painter
        /**
         * GifSticker and GifText draw the sticker and text picker drawables, not GIF-named ones.
         */
        @Composable get() = painterResource(R.drawable.ic_sticker_picker)

    val GifText: Painter
        @Composable get() = painterResource(R.drawable.ic_text_picker)

    val HeadHandsSparkle: Painter
        @Composable get() = painterResource(R.drawable.ic_room_head_hand_sparkle)

    val Info: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Info)

    val Launch: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Launch)

    val Leave: Painter
        @Composable get() = painterResource(R.drawable.ic_leave)

    val Lock: Painter
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.Lock)

    val LockOpen: Painter
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.LockOpen)

    val MediaPlayer: Painter
        @Composable get() = painterResource(R.drawable.ic_add_mediaplayer)

    val Message: Painter
        @Composable get() = painterResource(R.drawable.ic_room_dms)

    val MicrophoneOff: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.MicOff)

    val MicrophoneOn: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Mic)

    val Mirror: Painter
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.Flip)

    val MoreVert: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.MoreVert)

    val Mute: Painter
        /**
         * Mute and Unmute use notification vectors, while SpeakerMute and SpeakerUnmute use volume
         * vectors. Changing one pair leaves the other unchanged.
         */
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.NotificationsOff)

    val MyStuff: Painter
        @Composable get() = painterResource(R.drawable.ic_my_stuff)

    val NewDm: Painter
        @Composable get() = painterResource(R.drawable.ic_new_dm)

    val Palette: Painter
    	@Composable get() = painterResource(R.drawable.ic_palette)

    val PasswordHide: Painter
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.VisibilityOff)

    val PasswordShow: Painter
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.Visibility)

    val Pause: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Pause)

    val Phone: Painter
    	/**
    	 * Uses Smartphone, not the Phone vector that AudioEarpiece uses.
    	 */
    	@Composable get() = rememberVectorPainter(MaterialIcons.Filled.Smartphone)

    val Play: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.PlayArrow)

    val QueryStats: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.QueryStats)

    val Remix: Painter
        @Composable get() = painterResource(R.drawable.ic_remix)

    val Remove: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Remove)

    val Replay: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Replay)

    val RoomUserCount: Painter
        @Composable get() = painterResource(R.drawable.ic_lobby_room_count_person)

    val Search: Painter
        @Composable get() = painterResource(R.drawable.ic_search)

    val SendChat: Painter
        /**
         * The send button is drawn with the ArrowUpward vector.
         */
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.ArrowUpward)

    val Settings: Painter
        @Composable get() = painterResource(R.drawable.ic_settings)

    val Share: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Share)

    val ShareScreen: Painter
        @Composable get() = painterResource(R.drawable.ic_room_tool_screen_share)

    val SignOut: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Logout)

    val SnapGhost: Painter
        @Composable get() = painterResource(R.drawable.ic_snap_ghost)

    val Sparkles: Painter
    	@Composable get() = painterResource(R.drawable.ic_sparkles)

    val SpeakerMute: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.VolumeOff)

    val SpeakerUnmute: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.VolumeUp)

    val StickerText: Painter
        @Composable get() = painterResource(R.drawable.ic_room_tool_sticker_text)

    val Stop: Painter
        @Composable get() = painterResource(R.drawable.ic_room_stop)

    val TabAccessories: Painter
        @Composable get() = painterResource(R.drawable.ic_room_decor_accessories)

    val TabBlinkies: Painter
        @Composable get() = painterResource(R.drawable.ic_category_blinkies)

    val TabBubbleStyle: Painter
        @Composable get() = painterResource(R.drawable.ic_tab_bubble_style)

    val TabChatFrames: Painter
        @Composable get() = painterResource(R.drawable.ic_chat_frames)

    val TabChatParticles: Painter
    	@Composable get() = painterResource(R.drawable.ic_chat_particles)


    val TabDecorations: Painter
        @Composable get() = painterResource(R.drawable.ic_room_decor_decorations)

    val TabFrames: Painter
    	/**
    	 * Uses the same drawable as TabDecorations, so replacing that resource changes both tabs
    	 * at once.
    	 */
    	@Composable get() = painterResource(R.drawable.ic_room_decor_decorations)

    val TabPets: Painter
        @Composable get() = painterResource(R.drawable.ic_room_decor_pets)

    val TabReactions: Painter
        @Composable get() = painterResource(R.drawable.ic_category_reactions)

    val TabRemixSearch: Painter
        @Composable get() = painterResource(R.drawable.ic_category_search)

    val TabSeating: Painter
        @Composable get() = painterResource(R.drawable.ic_room_decor_seating)

    val TabSnacks: Painter
        @Composable get() = painterResource(R.drawable.ic_room_decor_snacks)

    val TabTextStyle: Painter
    	@Composable get() = painterResource(R.drawable.ic_tab_text_style)

    val TextStyle: Painter
        @Composable get() = painterResource(R.drawable.ic_chat_style_t)

    val Trending: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.TrendingUp)

    val Unfriend: Painter
        @Composable get() = painterResource(R.drawable.ic_unfriend)

    val Unmute: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.NotificationsActive)

    val Upload: Painter
        @Composable get() = rememberVectorPainter(MaterialIcons.Filled.Upload)

    val UserCards: Painter
    	@Composable get() = painterResource(R.drawable.ic_user_cards)

    val VideoCamera: Painter
        @Composable get() = painterResource(R.drawable.ic_video_camera)
}
