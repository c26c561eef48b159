/*
 * Draws one reaction row inside a lazy list. The entry at the given index is cast to
 * ChatMessageOptions.ReactionRow, and its user id and key are compared with the shared State to
 * decide ownership, whether the row is enabled and whether it shows loading. Two click handlers
 * are remembered per item and state. Both are passed to ReactionRow along with an animated,
 * full-width modifier. When neither the scope nor the index changed, the whole group is skipped.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

@OptIn(InternalComposeApi::class)
class ReactionRowItemContent(
  private val items: List<Any?>,
  private val state: ChatMessageOptions.State,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ) {
    sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    var changed = changed
    // Bits 1 to 2 record the scope: 0b0100 if the composer sees it as changed, 0b0010 if not. They
    // are filled only when the caller left them at zero.
    if (changed and 0b0110 == 0) {
      changed = changed or if (composer.changed(scope)) 0b0100 else 0b0010
    }
    // Bits 4 to 5 do the same for the index.
    if (changed and 0b110000 == 0) {
      changed = changed or if (composer.changed(index)) 0b0010_0000 else 0b0001_0000
    }
    // Skips the item when neither the scope nor the index has changed
    if (composer.shouldExecute((changed and 0b1001_0011) != 0b1001_0010, changed and 0b0001)) {
      if (isTraceInProgress()) {
        traceEventStart(
            802480018,
            changed,
            -1,
            "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
        )
      }
      // Throws ClassCastException if the entry at this index is not a ReactionRow, so every entry
      // reached here must be one.
      val item = items[index] as ChatMessageOptions.ReactionRow
      val dirty = changed
      composer.startReplaceGroup(630814484)
      sourceInformation(
          composer,
          "CN(item)*122@4999L243,129@5274L91,114@4636L742:ChatMessageOptionsUi.kt#5nc195"
      )
      // with(scope) is needed because animateItem and fillParentMaxWidth are LazyItemScope
      // members.
      val modifier = with(scope) {
        Modifier.animateItem(fadeInSpec = null, fadeOutSpec = null).fillParentMaxWidth()
      }
      val isMe = item.userId == state.userId
      // Rows are enabled only while no reaction is in progress. For example, reactionInProgress
      // null gives enabled true, and a value equal to this item's key gives loading true.
      val scrollToEnded = state.reactionInProgress == null
      val isLoading = state.reactionInProgress == item.key
      sourceInformationMarkerStart(composer, 851643964, "CC(remember):ChatMessageOptionsUi.kt#9igjgp")
      // The action is rebuilt only when the item instance or the state changes, or on first
      // composition, when the slot still holds Composer.Empty.
      val invalid = composer.changedInstance(item) or composer.changed(state)
      var it = composer.rememberedValue()
      if (invalid || it === Composer.Empty) {
        it = ReactionRowClickAction(item, state)
        composer.updateRememberedValue(it)
      }
      @Suppress("UNCHECKED_CAST")
      val onClick = it as Function0<Unit>
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerStart(composer, 851652612, "CC(remember):ChatMessageOptionsUi.kt#9igjgp")
      val invalid1 = composer.changed(state) or composer.changedInstance(item)
      var it1 = composer.rememberedValue()
      if (invalid1 || it1 === Composer.Empty) {
        it1 = ReactionClickAction(state, item)
        composer.updateRememberedValue(it1)
      }
      @Suppress("UNCHECKED_CAST")
      val onReactionClick = it1 as Function0<Unit>
      sourceInformationMarkerEnd(composer)
      val row: @Composable () -> Unit = {
        ReactionRow(
            item = item,
            isOwn = isMe,
            enabled = scrollToEnded,
            inProgress = isLoading,
            onClick = onClick,
            onReactionClick = onReactionClick,
            modifier = modifier,
        )
      }
      // A composable lambda is a (Composer, changed) function once compiled, so it is called with
      // this item's composer. Its changed bits are unknown here, so the row always recomposes.
      @Suppress("UNCHECKED_CAST")
      (row as (Composer, Int) -> Unit)(composer, dirty and 0)
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Skipping keeps the previously composed row unchanged.
      composer.skipToGroupEnd()
    }
  }
}
