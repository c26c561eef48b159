package fm.here.ui.features.lobby.boids

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.compose.ui.util.fastForEach
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import fm.here.base.data.UserId
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.PreviewSurface
import fm.here.uibase.data.PxDensity
import fm.here.ui.features.lobby.boids.boid.Vector3d
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.persistentSetOf

/**
 * Renders clickable avatar bubbles for a set of users in the room. This uses the boid state to
 * lay out the user bubbles. The parent of this must allow layout to occupy all remaining space
 * (e.g. be a weighted column.)
 */
@Composable
fun UserBoids(
    state: UserBoidsState,
    users: PersistentMap<UserId, UserSummary>,
    onBoidClick: (UserId) -> Unit,
    modifier: Modifier = Modifier,
) {
    UserBoidsLayout(
        state = state,
        userBoid = { boid ->
            UserBoid(
                boidState = boid,
                user = users[boid.userId],
                onClick = { onBoidClick(boid.userId) },
            )
        },
        modifier = modifier.padding(top = 16.dp),
    )
}

/**
 * Lay out the [UserBoid] designs in a canvas.
 */
@Composable
private fun UserBoidsLayout(
    state: UserBoidsState,
    userBoid: @Composable (UserBoidsState.UserBoid) -> Unit,
    modifier: Modifier = Modifier,
) {
    // animate the boid state for this composition
    val lifecycleOwner = LocalLifecycleOwner.current
    LaunchedEffect(state, lifecycleOwner) {
        // Animation runs only while the lifecycle is at least STARTED. It is cancelled on stop and
        // restarted on start. A new state or owner restarts the effect.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            state.animate()
        }
    }

    // Converts pixel sizes to dp for updateBounds. For example, 400 px at density 2 gives 200 dp.
    val pxDensity = PxDensity(LocalDensity.current.density)
    SubcomposeLayout(
        modifier
            // update the canvas bounds whenever it changes size
            .onSizeChanged { size ->
                state.updateBounds(
                    DpSize((size.width / pxDensity.value).dp, (size.height / pxDensity.value).dp)
                )
            },
    ) { constraints ->
        // subcompose each boid in its own slot and measure it at a fixed size of twice its radius
        val boidPlaceables = state.boids.map { (userId, boid) ->
            val measurable = subcompose(slotId = userId) {
                // propagateMinConstraints makes the boid content fill the fixed bubble size.
                Box(propagateMinConstraints = true) { userBoid(boid) }
            }.single()
            // A bubble is always measured square at twice its radius. Radius 18.dp at density 2
            // gives 72 px.
            val placeable = measurable.measure(Constraints.fixed(
                width = (2 * boid.radius).roundToPx(),
                height = (2 * boid.radius).roundToPx(),
            ))
            placeable to boid
        }

        // The layout fills the incoming max constraints, so the parent must give a bounded size.
        layout(
            width = constraints.maxWidth,
            height = constraints.maxHeight,
        ) {
            boidPlaceables.fastForEach { (boidPlaceable, boid) ->
                val x = -boidPlaceable.width / 2
                val y = -boidPlaceable.height / 2
                // Placing at minus half the size puts the bubble's center at the origin, so the
                // translation below moves its center. Higher z draws on top.
                boidPlaceable.placeWithLayer(IntOffset(x, y), zIndex = boid.center.z.value) {
                    // the greater the z-index, the closer to the user
                    val scale = ((boid.center.z / UserBoidsState.maxZ)
                            .coerceIn(0f, 1f) * 0.5f) + 0.6f
                    // Scale runs from 0.6 at z ≤ 0 to 1.1 at z ≥ maxZ. For example, z at half of
                    // maxZ gives 0.5 × 0.5 + 0.6 = 0.85.
                    this.scaleX = scale
                    this.scaleY = scale
                    this.translationX = boid.center.x.toPx()
                    this.translationY = boid.center.y.toPx()
                }
            }
        }
    }
}

@Preview
@Composable
private fun UserBoidsPreview() {
    PreviewSurface(Modifier.height(200.dp)) {
        UserBoids(
            state = remember {
                UserBoidsState(
                    bouncer = UserBoidsBouncerImpl(),
                    bounds = Vector3d(200.dp, 200.dp, UserBoidsState.maxZ),
                    maxRadius = 18.dp)
            },
            users = persistentMapOf(),
            onBoidClick = {},
        )
    }
}
