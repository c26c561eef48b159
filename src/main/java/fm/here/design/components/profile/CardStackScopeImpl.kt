/*
 * Records each item call, in call order, as a key and content pair in a mutable list; duplicate
 * keys stay as separate entries.
 */
package fm.here.design.components.profile

import androidx.compose.runtime.Composable

internal class CardStackScopeImpl : CardStackScope {
    val items = mutableListOf<CardItem>()

    override fun item(
        key: Any,
        content: @Composable CardItemScope.() -> Unit,
    ) {
        items.add(
            CardItem(
                key = key,
                content = content,
            ),
        )
    }

    data class CardItem(
        val key: Any,
        val content: @Composable CardItemScope.() -> Unit,
    )
}
