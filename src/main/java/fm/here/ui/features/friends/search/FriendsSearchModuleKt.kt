/*
 * Registers Koin factories for the friend search sheet's Circuit presenter and UI, both keyed by
 * the FriendsSearchSheet type. The presenter gets its services from the authenticated scope and
 * its navigator from the caller.
 */
@file:JvmName("FriendsSearchModuleKt")

package fm.here.ui.features.friends.search

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.core.connectivity.ConnectivityManager
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.profile.UserProfileRepository
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

val FriendsSearchModule: Module = module {
  factory<Presenter<*>>(named<FriendsSearchSheet>()) { params ->
    val (sheet: FriendsSearchSheet, navigator: Navigator, context: CircuitContext) = params
    val dependencies = getAuthedScope()
    FriendsSearchPresenter(
      dependencies.get<Analytics>(),
      dependencies.get<ConnectivityManager>(),
      dependencies.get<FriendsRepository>(),
      navigator,
      dependencies.get<UserProfileRepository>(),
    )
  }
  // Every request gets the same FriendsSearchUi object.
  factory<Ui<*>>(named<FriendsSearchSheet>()) { params ->
    val (sheet: FriendsSearchSheet, context: CircuitContext) = params
    getAuthedScope()
    FriendsSearchUi
  }
}
