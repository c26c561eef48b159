/*
 * Provides one preview lambda that renders EnvironmentContent with two sample environments built
 * from EnvironmentConfig.EMPTY. The lambda is kept in an object, so the same instance is reused.
 */
package fm.here.advanced.features.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import fm.here.config.EnvironmentIds
import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.Url
import fm.here.core.data.immutableListOf

internal object EnvironmentUiComposableSingletons {
    // Start: Lambdas

    // Preview content with the first environment both selected and active
    internal val environmentContentPreview: (@Composable () -> Unit) =
        composableLambdaInstance(
            key = -175350988,
            tracked = false,
            block = @Composable {
                // The list is rebuilt each time the preview composes. Each entry changes only id,
                // displayName and the first field of api, a Url, and leaves every other setting at
                // its EMPTY default.
                val environmentConfigs = immutableListOf(
                    EnvironmentConfig.EMPTY.copy(
                        id = EnvironmentIds.PRODUCTION,
                        displayName = "Production",
                        api = EnvironmentConfig.EMPTY.api.copy(Url("https://api.app.example"))
                    ),
                    EnvironmentConfig.EMPTY.copy(
                        id = EnvironmentIds.SANDBOX,
                        displayName = "Sandbox",
                        api = EnvironmentConfig.EMPTY.api.copy(Url("https://api-sandbox.app.example"))
                    )
                )
                // first() cannot throw here, since the list holds two entries; the third
                // positional argument hands over the full list.
                EnvironmentContent(
                    Environment.State.EMPTY.copy(
                        environmentConfigs.first(),
                        environmentConfigs.first(),
                        environmentConfigs
                    )
                )
            }
        ) as @Composable () -> Unit

    // Finished: Lambdas
}
