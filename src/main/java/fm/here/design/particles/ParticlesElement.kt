/*
 * Creates and refreshes the particle node for the modifier chain: create gives a node with a new
 * system of default capacity, and update hands the node the new spawner, a new system and a
 * restarted spawner.
 */
package fm.here.design.particles

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

// Create Particles Modifier
internal data class ParticlesElement(
    val spawner: ParticleSpawner,
) : ModifierNodeElement<ParticlesNode>() {

    companion object {
        const val ECS_DEFAULT_CAPACITY = 32
    }

    override fun create(): ParticlesNode =
        ParticlesNode(
            spawner = spawner,
            particleECS = ParticleECS(size = ECS_DEFAULT_CAPACITY),
        )

    override fun update(node: ParticlesNode) {
        node.spawner = spawner
        // The old system is replaced, so particles alive before the update stop being ticked and
        // drawn.
        node.particleECS = ParticleECS(
            size = ECS_DEFAULT_CAPACITY,
        )
        node.restartSpawner()
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "particles"
    }
}
