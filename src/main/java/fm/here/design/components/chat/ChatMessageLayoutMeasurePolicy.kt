/*
 * Lays out one chat message from children tagged by layoutId slots: optional section text on top,
 * an optional avatar at the side, a content bubble, a state icon centred on the content, state
 * text below it, a grid of fixed-size reactions and free-floating positioned reactions. Every
 * child is measured first, then placed inside a single layout call. Horizontal positions are
 * computed as if start-aligned and passed through withAlignment, which mirrors them when the
 * alignment is End.
 */
package fm.here.design.components.chat

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.center
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastFirst
import androidx.compose.ui.util.fastFirstOrNull
import androidx.compose.ui.util.fastForEach
import androidx.compose.ui.util.fastForEachIndexed
import androidx.compose.ui.util.fastMap

import fm.here.uibase.util.roundToInt as offsetRoundToInt

import kotlin.math.roundToInt

internal data class ChatMessageLayoutMeasurePolicy(
  val runPosition: RunPosition,
  val alignment: MessageAlignment
) : MeasurePolicy {

  override fun MeasureScope.measure(
    measurables: List<Measurable>,
    constraints: Constraints
  ): MeasureResult {
    // Width must be bounded because the content cap and the reactions per row are both derived
    // from maxWidth.
    check(constraints.hasBoundedWidth)
    check(measurables.all { it.layoutId != null }) {
      "Did you forget to add positioned() to Reactions?"
    }

    // Dropping the minimums lets each child take its own size rather than being stretched to the
    // parent's minimum.
    val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)

    // Avatar
    val avatarMeasurable = measurables.fastFirstOrNull { it.layoutId == MessagePartSlot.Avatar }
    // The avatar is only measured for the last message in a run, but the space for it is reserved
    // whenever an avatar child exists, so earlier messages in the run keep the same indent.
    val avatarPlaceable = avatarMeasurable.takeIf { runPosition.isLast }?.measure(looseConstraints)

    val stateIconPlaceable = measurables
      .fastFirst { it.layoutId == MessagePartSlot.StateIcon }
      .measure(looseConstraints)

    val stateTextPlaceable = measurables
      .fastFirst { it.layoutId == MessagePartSlot.StateText }
      .measure(looseConstraints)

    val sectionTextPlaceable = measurables
      .fastFirstOrNull { it.layoutId == MessagePartSlot.SectionText }
      ?.measure(looseConstraints)
    val sectionTextWidth = sectionTextPlaceable?.width ?: 0
    val sectionTextHeight = sectionTextPlaceable?.height ?: 0

    val avatarWithSpacing = if (avatarMeasurable == null) {
      0
    } else {
      (AvatarSize + AvatarSpacer).roundToPx()
    }
    // Content may use three quarters of the width left after the avatar column. With maxWidth 400
    // and 40 px for the avatar and spacer, that is 360 * 0.75 = 270 px.
    val maxContentWidth = (constraints.maxWidth - avatarWithSpacing) * 0.75f
    val contentPlaceable = measurables
      .fastFirst { it.layoutId == MessagePartSlot.Content }
      .measure(looseConstraints.copy(maxWidth = maxContentWidth.roundToInt()))
    val maxReactionsWidth = constraints.maxWidth.toFloat() - avatarWithSpacing * 2
    val reactionSize = ReactionSize.roundToPx()
    val reactionSpacing = ReactionSpacing.roundToPx()
    // The count is rounded, not floored. For example, 300 / 28 = 10.7 gives 11 per row. The
    // minimum of 1 keeps chunked from receiving zero, which it rejects.
    val reactionsPerRow = (maxReactionsWidth / (reactionSize + reactionSpacing))
      .roundToInt()
      .coerceAtLeast(1)
    val reactionPlaceableRows = measurables
      .filter { it.layoutId == MessagePartSlot.UnpositionedReaction }
      .fastMap { it.measure(Constraints.fixed(reactionSize, reactionSize)) }
      .chunked(reactionsPerRow)
    val reactionRows = reactionPlaceableRows.size
    // Rows are separated by spacing only between them, so no reactions gives a height of 0.
    val reactionRowsHeight =
      reactionRows * reactionSize + (reactionRows - 1).coerceAtLeast(0) * reactionSpacing
    val positionedReactionSize = PositionedReactionSize.roundToPx()
    val positionedReactionConstraints = Constraints.fixed(
      positionedReactionSize,
      positionedReactionSize
    )
    val positionedReactionPlaceables = measurables
      .filter { it.layoutId is MessagePartSlot.PositionedReaction }
      .map { it.measure(positionedReactionConstraints) to it.layoutId as MessagePartSlot.PositionedReaction }
    val parentWidth = constraints.constrainWidth(
      maxOf(
        contentPlaceable.width,
        sectionTextWidth
      ) + avatarWithSpacing
    )
    // The reaction grid and the state text share the band below the content, so only the taller of
    // the two adds to the height.
    val parentHeight =
      constraints.constrainHeight(
        sectionTextHeight + contentPlaceable.height + maxOf(
          reactionRowsHeight,
          stateTextPlaceable.height
        )
      )

    return layout(parentWidth, parentHeight) {
      sectionTextPlaceable?.place(
        withAlignment(avatarWithSpacing, parentWidth, sectionTextPlaceable.width),
        0
      )
      // Bottom-aligns the avatar with the content bubble.
      avatarPlaceable?.place(
        withAlignment(0, parentWidth, avatarPlaceable.width),
        contentPlaceable.height + sectionTextHeight - avatarPlaceable.height
      )
      val contentOffset = withAlignmentOffset(
        offset = IntOffset(avatarWithSpacing, sectionTextHeight),
        parentWidth = parentWidth,
        width = contentPlaceable.width
      )
      contentPlaceable.place(contentOffset)
      stateIconPlaceable.place(contentOffset + contentPlaceable.size.center - stateIconPlaceable.size.center)
      stateTextPlaceable.place(
        withAlignment(avatarWithSpacing, parentWidth, stateTextPlaceable.width),
        sectionTextHeight + contentPlaceable.height
      )
      // Rows start 16dp above the content's bottom edge, so they overlap it. For End alignment the
      // column order within each row is reversed before mirroring, so the first reaction still
      // ends up nearest the avatar side.
      reactionPlaceableRows.fastForEachIndexed { row, placeableRow ->
        placeableRow.forEachIndexed { column, placeable ->
          placeable.place(
            withAlignment(
              x = (if (alignment == MessageAlignment.End) placeableRow.size - column - 1 else column) * (reactionSize + reactionSpacing) + avatarWithSpacing,
              parentWidth = parentWidth,
              width = placeable.width
            ),
            row * (reactionSize + reactionSpacing) + sectionTextHeight + contentPlaceable.height - 16.dp.roundToPx()
          )
        }
      }
      // Each reaction is centred on a point given as fractions of the content box. Rotation and
      // scale are applied in its layer around its own centre, so they do not change its measured
      // size.
      positionedReactionPlaceables.fastForEach { (placeable, location) ->
        placeable.placeWithLayer(
          position = contentOffset + Offset(
            x = contentPlaceable.width * location.xFraction,
            y = contentPlaceable.height * location.yFraction
          ).offsetRoundToInt() - placeable.size.center
        ) {
          rotationZ = location.angle.degrees
          scaleX = location.scale
          scaleY = location.scale
          transformOrigin = TransformOrigin.Center
        }
      }
    }
  }

  // Mirrors the horizontal position for end-aligned messages
  private fun withAlignment(x: Int, parentWidth: Int, width: Int): Int {
    // Mirrors x so the same gap lands on the right side instead. With parentWidth 300, width 100
    // and x 40, the result is 160.
    return if (alignment == MessageAlignment.End) parentWidth - width - x else x
  }

  /**
   * Only the x coordinate is mirrored; y passes through unchanged.
   */
  private fun withAlignmentOffset(offset: IntOffset, parentWidth: Int, width: Int): IntOffset {
    return offset.copy(x = withAlignment(offset.x, parentWidth, width))
  }
}
