/*
 * Holds the composable lambdas for the feature flags screen as shared single instances: a refresh
 * icon, clear-override icons, "true" and "false" text labels, and a preview that renders
 * FeatureFlagsContent. Each lambda is built once with composableLambdaInstance and cast to a plain
 * composable function type; the two labels are cast with a RowScope receiver. The preview state
 * shows boolean and enum flags in both plain and overridden form.
 */
package fm.here.advanced.features.config

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.painterResource
import fm.here.advanced.R
import fm.here.core.data.immutableListOf
import fm.here.design.components.Icon
import fm.here.design.components.Text

internal object FeatureFlagsUiComposableSingletons {
    // Start: Lambdas

    internal val refreshIcon: (@Composable () -> Unit) =
        composableLambdaInstance(
            key = 1199030907,
            tracked = false,
            block = @Composable {
                // Shows the refresh drawable with a spoken label only and no visible text.
                Icon(
                    painterResource(R.drawable.ic_refresh),
                    contentDescription = "Refresh"
                )
            }
        ) as @Composable () -> Unit

    internal val clearOverrideIcon: (@Composable () -> Unit) =
        composableLambdaInstance(
            key = 173646445,
            tracked = false,
            block = @Composable {
                // Uses the same drawable and label as clearOverrideIconAlt below; the two differ
                // only by key.
                Icon(
                    painterResource(R.drawable.ic_cloud_download),
                    contentDescription = "Clear Override"
                )
            }
        ) as @Composable () -> Unit

    internal val trueText: (@Composable RowScope.() -> Unit) =
        composableLambdaInstance(
            key = -2014791937,
            tracked = false,
            block = @Composable fun RowScope.() {
                // The RowScope receiver lets this lambda fill a slot typed for row content; all it
                // does is place the literal text.
                Text(
                    text = "true"
                )
            }
        ) as @Composable RowScope.() -> Unit

    internal val falseText: (@Composable RowScope.() -> Unit) =
        composableLambdaInstance(
            key = 394018088,
            tracked = false,
            block = @Composable fun RowScope.() {
                // Matches trueText exactly except for the literal, so the two labels read alike
                // wherever they are used.
                Text(
                    text = "false"
                )
            }
        ) as @Composable RowScope.() -> Unit

    internal val clearOverrideIconAlt: (@Composable () -> Unit) =
        composableLambdaInstance(
            key = -1154956776,
            tracked = false,
            block = @Composable {
                // Its own key makes this a distinct lambda instance from clearOverrideIcon,
                // although it draws the same thing.
                Icon(
                    painterResource(R.drawable.ic_cloud_download),
                    contentDescription = "Clear Override"
                )
            }
        ) as @Composable () -> Unit

    // Preview content covering plain and overridden boolean and enum flags
    internal val featureFlagsContentPreview: (@Composable () -> Unit) =
        composableLambdaInstance(
            key = -1618394691,
            tracked = false,
            block = @Composable {
                // In BooleanValue the first argument is the flag value and the second is true only
                // on the entry labelled overridden; so the overridden boolean shows false while
                // the plain one shows true. The enum type is written out in full because plain
                // FeatureFlags here resolves to this package's FeatureFlags, whose State builds
                // the list. Each enum entry passes the KClass of InAppUpdateType beside its
                // constant.
                FeatureFlagsContent(
                    FeatureFlags.State.EMPTY.copy(
                        immutableListOf(
                            "boolean" to FeatureFlags.State.Value.BooleanValue(true, false),
                            "boolean (overridden)" to FeatureFlags.State.Value.BooleanValue(false, true),
                            "enum" to FeatureFlags.State.Value.EnumValue(
                                fm.here.core.config.FeatureFlags.InAppUpdateType.PROMPT,
                                fm.here.core.config.FeatureFlags.InAppUpdateType::class,
                                false
                            ),
                            "enum (overridden)" to FeatureFlags.State.Value.EnumValue(
                                fm.here.core.config.FeatureFlags.InAppUpdateType.FORCED,
                                fm.here.core.config.FeatureFlags.InAppUpdateType::class,
                                true
                            )
                        )
                    )
                )
            }
        ) as @Composable () -> Unit

    // Finished: Lambdas
}
