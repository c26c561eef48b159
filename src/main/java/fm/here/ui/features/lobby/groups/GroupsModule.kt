/*
 * Registers Koin factories for the presenter and the UI of GroupsScreen, both under a qualifier
 * keyed on the GroupsScreen type. Each factory receives its parameters positionally from the
 * caller. It builds a new instance on every call, resolving dependencies from the scope returned
 * by getAuthedScope().
 */
package fm.here.ui.features.lobby.groups

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.ui.features.lobby.boids.BoidsPresenter
import fm.here.ui.features.lobby.boids.BoidsUi
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val GroupsModule = module {
	factory<Presenter<*>>(TypeQualifier(GroupsScreen::class)) { (screen: GroupsScreen, navigator: Navigator, circuitContext: CircuitContext) ->
		with(screen as GroupsScreen) {
			with(getAuthedScope()) {
				// The nested BoidsPresenter is built inline on each call and shares this call's
				// navigator, while every other collaborator here comes from get().
				GroupsPresenter(
					analytics = get(),
					boidsPresenter = BoidsPresenter(
						analytics = get(),
						chatRepository = get(),
						connectivityManager = get(),
						friendsRepository = get(),
						navigator = navigator,
						onlineStatusRepo = get(),
						userId = get(),
						userProfileRepository = get(),
					),
					chatListPresenter = get(),
					chatRepository = get(),
					config = get(),
					friendsRepository = get(),
					lobbyRepository = get(),
					navigator = navigator,
					roomPresenceRepository = get(),
					userId = get(),
					userProfileRepository = get(),
				)
			}
		}
	}

	// The UI factory is keyed the same way as the presenter, but GroupsUi only needs the BoidsUi
	// object, so no dependency is resolved from the scope.
	factory<Ui<*>>(TypeQualifier(GroupsScreen::class)) { (screen: GroupsScreen, context: CircuitContext) ->
		with(screen as GroupsScreen) {
			with(getAuthedScope()) {
				GroupsUi(
					boidsUi = BoidsUi,
				)
			}
		}
	}
}
