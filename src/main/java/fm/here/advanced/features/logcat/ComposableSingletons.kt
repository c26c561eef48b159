/*
 * Holds the logcat screen's small composable pieces as lambdas stored in a single object: back,
 * close, launch and clear icons, labelled icon/text pairs for scrolling, emailing and clearing
 * logs, a lazy-list spacer, and a sample-data preview of LogcatContent. Each property is created
 * once, when the object is first used, so every caller that references a property gets the same
 * lambda instance. Icons come either from the design system's Icons or from this module's
 * drawables through painterResource, and all labels except the back button's description are
 * literal English strings.
 */
package fm.here.advanced.features.logcat

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fm.here.core.data.immutableListOf
import fm.here.design.R
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.theme.Icons

/**
 * Callers pass these values as slot content, so the lambda reference they hand over is the same on
 * every recomposition.
 */
internal object ComposableSingletons {
    /**
     * The description is read with stringResource while composing, so it follows the current
     * locale and configuration; the other descriptions in this object are fixed literals.
     */
    internal val arrowBackIcon: @Composable () -> Unit = {
        Icon(
            painter = Icons.arrowBack,
            contentDescription = stringResource(id = R.string.button_back_cd)
        )
    }
    /**
     * It draws the same Icons.clear painter as clearIcon, and only the accessibility description
     * differs ("Close" here, "Clear" there).
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            painter = Icons.clear,
            contentDescription = "Close"
        )
    }
    internal val launchIcon: @Composable () -> Unit = {
        Icon(
            painter = Icons.launch,
            contentDescription = "Launch"
        )
    }
    /**
     * The embedded newline makes the label render on two lines.
     */
    internal val enableDetailedLogsText: @Composable () -> Unit = {
        Text(text = "Enable detailed logs\nwhen app launches")
    }
    /**
     * This drawable comes from fm.here.advanced.R, spelled out in full because the imported R is
     * the design module's.
     */
    internal val scrollToOldestIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = fm.here.advanced.R.drawable.ic_scroll_to_top),
            contentDescription = "Scroll to oldest"
        )
    }
    /**
     * This is the text half of the scroll-to-oldest pair, for use next to scrollToOldestIcon.
     */
    internal val scrollToOldestText: @Composable () -> Unit = {
        Text(text = "Scroll to oldest")
    }
    /**
     * It uses the same lookup as scrollToOldestIcon, but with the bottom-pointing drawable.
     */
    internal val scrollToLatestIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = fm.here.advanced.R.drawable.ic_scroll_to_bottom),
            contentDescription = "Scroll to latest"
        )
    }
    internal val scrollToLatestText: @Composable () -> Unit = {
        Text(text = "Scroll to latest")
    }
    internal val emailAllLogsIcon: @Composable () -> Unit = {
        Icon(
            painter = Icons.email,
            contentDescription = "Email all logs"
        )
    }
    internal val emailAllLogsText: @Composable () -> Unit = {
        Text(text = "Email all logs")
    }
    /**
     * Its description is "Clear", not "Clear all logs", so screen readers announce it the same way
     * as clearIcon.
     */
    internal val clearForeverIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = fm.here.advanced.R.drawable.ic_delete_forever),
            contentDescription = "Clear"
        )
    }
    internal val clearAllLogsText: @Composable () -> Unit = {
        Text(text = "Clear all logs")
    }
    /**
     * Because the painter and description match those of clearForeverIcon's sibling, this icon and
     * closeIcon look identical on screen.
     */
    internal val clearIcon: @Composable () -> Unit = {
        Icon(
            painter = Icons.clear,
            contentDescription = "Clear"
        )
    }
    /**
     * The LazyItemScope receiver lets this lambda be passed directly where lazy-list item content
     * is expected, and it occupies a 1×1 dp square.
     */
    internal val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.size(1.dp)
        )
    }
    /**
     * Builds the preview from Logcat.State.EMPTY and LogLine.EMPTY, so every field not named here
     * keeps its empty default. It sets a filter and supplies one
     * line per level in the order F, E, W, I, D, V.
     */
    internal val preview: @Composable () -> Unit = {
        LogcatContent(
            Logcat.State.EMPTY.copy(
                filterBy = "Preview",
                logLines = immutableListOf(
                    LogLine.EMPTY.copy(
                        index = 0,
                        timestamp = "2020-01-01 00:00:00.000000",
                        logLevel = 'F',
                        tag = "Preview",
                        message = "Fatal"
                    ),
                    LogLine.EMPTY.copy(
                        index = 1,
                        timestamp = "2020-01-01 11:11:11.111111",
                        logLevel = 'E',
                        tag = "Preview",
                        message = "Error"
                    ),
                    LogLine.EMPTY.copy(
                        index = 2,
                        timestamp = "2020-01-01 22:22:22.222222",
                        logLevel = 'W',
                        tag = "Preview",
                        message = "Warning"
                    ),
                    LogLine.EMPTY.copy(
                        index = 3,
                        timestamp = "2020-01-01 33:33:33.333333",
                        logLevel = 'I',
                        tag = "Preview",
                        message = "Info"
                    ),
                    LogLine.EMPTY.copy(
                        index = 4,
                        timestamp = "2020-01-01 44:44:44.444444",
                        logLevel = 'D',
                        tag = "Preview",
                        message = "Debug"
                    ),
                    LogLine.EMPTY.copy(
                        index = 5,
                        timestamp = "2020-01-01 55:55:55.555555",
                        logLevel = 'V',
                        tag = "Preview",
                        message = "Verbose"
                    ),
                ),
            )
        )
    }
}
