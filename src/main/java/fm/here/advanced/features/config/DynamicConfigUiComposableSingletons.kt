/*
 * Holds the composable lambdas for the dynamic config screen as single shared instances: two icons
 * for clearing an override, and a preview that gives DynamicConfigContent a fixed state. Each
 * lambda is built once through composableLambdaInstance. The result is then cast to a plain
 * composable function type, so callers can pass it straight into a content slot.
 */
package fm.here.advanced.features.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.painterResource
import fm.here.advanced.R
import fm.here.core.data.immutableListOf
import fm.here.design.components.Icon
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Because the fields live in an object, they are set up once on first access, and every reader
 * gets the same lambda instance.
 */
internal object DynamicConfigUiComposableSingletons {
    // Start: Lambdas

    internal val clearOverrideIcon: (@Composable () -> Unit) =
        composableLambdaInstance(
            key = 399800373,
            tracked = false,
            block = @Composable {
                // painterResource loads the drawable on each composition, and contentDescription
                // is the accessibility label rather than visible text.
                Icon(
                    painterResource(R.drawable.ic_cloud_download),
                    contentDescription = "Clear Override"
                )
            }
        ) as @Composable () -> Unit

    internal val clearOverrideIconSecond: (@Composable () -> Unit) =
        composableLambdaInstance(
            key = 1857468209,
            tracked = false,
            block = @Composable {
                // Draws the same drawable and label as clearOverrideIcon; only the key differs,
                // which keeps the two lambda instances apart.
                Icon(
                    painterResource(R.drawable.ic_cloud_download),
                    contentDescription = "Clear Override"
                )
            }
        ) as @Composable () -> Unit

    // Preview content covering plain and overridden values of every value type
    internal val dynamicConfigContentPreview: (@Composable () -> Unit) =
        composableLambdaInstance(
            key = -1022213037,
            tracked = false,
            block = @Composable {
                // EMPTY.copy replaces only the state's first field, with this list of label and
                // value pairs. In every entry the trailing boolean is false for the plain entry
                // and true for the one labelled overridden, so each type shows both forms. The
                // JSON entry carries a serializer for its Set<String> beside the set itself.
                DynamicConfigContent(
                    DynamicConfig.State.EMPTY.copy(
                        immutableListOf(
                            "JSON string" to DynamicConfig.State.Value.JsonStringValue(
                                setOf("one", "two", "three"),
                                SetSerializer(String.serializer()),
                                false
                            ),
                            "JSON string (overridden)" to DynamicConfig.State.Value.JsonStringValue(
                                setOf("one", "two", "three"),
                                SetSerializer(String.serializer()),
                                true
                            ),
                            "String" to DynamicConfig.State.Value.StringValue("one, two, three", false),
                            "String (overridden)" to DynamicConfig.State.Value.StringValue("one, two, three", true),
                            "Int" to DynamicConfig.State.Value.IntValue(99, false),
                            "Int (overridden)" to DynamicConfig.State.Value.IntValue(99, true)
                        )
                    )
                )
            }
        ) as @Composable () -> Unit

    // Finished: Lambdas
}
