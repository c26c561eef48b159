package fm.here.design.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import fm.here.design.R
import fm.here.design.painter.painterResource

object Images {
  val Apple: Painter
    @Composable get() = painterResource(R.drawable.ic_logo_apple)

  val Eraser: Painter
    @Composable get() = painterResource(R.drawable.ic_eraser)

  val GiphySearch: Painter
    @Composable get() = painterResource(R.drawable.ic_giphy_search)

  val Google: Painter
    @Composable get() = painterResource(R.drawable.ic_logo_google)

  /**
   * Each hand shape has two separate drawables, a plain one and a Button variant, so the entries
   * below come in pairs.
   */
  val HandMiddleFinger: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_middle)

  val HandMiddleFingerButton: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_middle_button)

  val HandMitten: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_mitten)

  val HandMittenButton: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_mitten_button)

  val HandPaper: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_paper)

  val HandPaperButton: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_paper_button)

  val HandRock: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_rock)

  val HandRockButton: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_rock_button)

  val HandScissors: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_scissors)

  val HandScissorsButton: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_scissors_button)

  val Here: Painter
    @Composable get() = painterResource(R.drawable.ic_logo_here)

  val Pencil: Painter
    @Composable get() = painterResource(R.drawable.ic_pencil)

  val YouTube: Painter
    @Composable get() = painterResource(R.drawable.ic_room_youtube)
}
