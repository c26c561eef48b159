/*
 * Holds fixed composable lambdas for ActionRow samples: four RowScope slots supply icon content,
 * and actionRowSamples stacks four ActionRow calls in a Column, passing each one of those slots as
 * its actions. Because they are vals on an object, each lambda is built once and the same instance
 * is reused wherever it is referenced.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import fm.here.design.R

// Shared composable content for the ActionRow samples.
internal object ComposableSingletonsActionRowKt {

    val oneActionContent: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_edit), "Edit")
    }

    /**
     * An 8 dp Spacer separates the two icons within the row.
     */
    val twoActionsContent: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_edit), "Edit")
        Spacer(Modifier.size(8.dp))
        Icon(painterResource(R.drawable.ic_settings), "Settings")
    }

    val longTextContent: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_edit), "Edit")
    }

    val twoLinesContent: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_edit), "Edit")
    }

    val actionRowSamples: @Composable () -> Unit = {
        Column {
            ActionRow("One action", actions = oneActionContent)
            ActionRow("Two actions", actions = twoActionsContent)
            // The long title leaves maxLines at ActionRow's default.
            ActionRow("Action row, very very very very very very long text", actions = longTextContent)
            // The same kind of long title is given maxLines = 2.
            ActionRow(
                "Action row, two lines, very very very very very very long text",
                maxLines = 2,
                actions = twoLinesContent
            )
        }
    }
}
