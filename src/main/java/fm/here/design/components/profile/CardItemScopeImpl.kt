/*
 * Gives each card a swipe progress from the shared stack scroll value: 0 when the stack rests on
 * this card, changing by 1 per page.
 */
package fm.here.design.components.profile

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

internal class CardItemScopeImpl(
    private val state: CardStackState,
    initialIndex: Int,
) : CardItemScope {
    var index by mutableIntStateOf(initialIndex)

    override val swipeProgress by derivedStateOf {
        val perCardScroll = state.pageSize
        if (perCardScroll <= 0) return@derivedStateOf 0f

        // Example: pageSize 300, index 2, value 750 gives (750 - 600) / 300 = 0.5.
        val minCardScroll = index * perCardScroll
        (state.value - minCardScroll) / perCardScroll
    }

    override val randomSeed: Long = index.toLong()
}
