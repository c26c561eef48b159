/*
 * Supplies the design system's image assets as Compose painters through one shared object, so
 * callers write Images.google instead of handling drawable ids. Every property has a composable
 * getter, so it can be read only during composition, and a painter is obtained at each read
 * instead of being stored in the object.
 */
package fm.here.design.theme

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons as MaterialIcons
import androidx.compose.material.icons.automirrored.filled.ArrowBackIos
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import fm.here.design.R
import fm.here.design.painter.painterResource

object Images {
  val apple: Painter
    @Composable get() = painterResource(R.drawable.ic_logo_apple)

  val chevronBackSolid: Painter
    /**
     * rememberVectorPainter keeps one painter per call site across recompositions, and the
     * AutoMirrored icon flips in right-to-left layouts so the chevron still points backward.
     */
    @Composable get() = rememberVectorPainter(MaterialIcons.AutoMirrored.Filled.ArrowBackIos)

  val eraser: Painter
    @Composable get() = painterResource(R.drawable.ic_eraser)

  val giphySearch: Painter
    @Composable get() = painterResource(R.drawable.ic_giphy_search)

  val google: Painter
    @Composable get() = painterResource(R.drawable.ic_logo_google)

  /**
   * Hand images come in pairs: the plain drawable, and a Button property for its matching _button
   * drawable.
   */
  val handMiddleFinger: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_middle)

  val handMiddleFingerButton: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_middle_button)

  val handMitten: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_mitten)

  val handMittenButton: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_mitten_button)

  val handPaper: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_paper)

  val handPaperButton: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_paper_button)

  val handRock: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_rock)

  val handRockButton: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_rock_button)

  val handScissors: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_scissors)

  val handScissorsButton: Painter
    @Composable get() = painterResource(R.drawable.ic_room_hand_scissors_button)

  val here: Painter
    @Composable get() = painterResource(R.drawable.ic_logo_here)

  val pencil: Painter
    @Composable get() = painterResource(R.drawable.ic_pencil)

  val youTube: Painter
    @Composable get() = painterResource(R.drawable.ic_room_youtube)
}
