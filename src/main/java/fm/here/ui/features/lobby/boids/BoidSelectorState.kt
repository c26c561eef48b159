/*
 * The two modes the boid selector switches between.
 */
package fm.here.ui.features.lobby.boids

enum class BoidSelectorState {
    Friends,
    Suggested;
}
