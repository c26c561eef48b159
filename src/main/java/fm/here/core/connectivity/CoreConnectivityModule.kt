/*
 * A Koin module that creates the platform ConnectivityManager once, then wraps it with an injected
 * scope in the app's ConnectivityManager.
 */
package fm.here.core.connectivity

import androidx.core.content.ContextCompat
import org.koin.dsl.module

val CoreConnectivityModule = module {
  // `!!` makes resolution fail if the system service is unavailable.
  single { ContextCompat.getSystemService(get(), android.net.ConnectivityManager::class.java)!! }
  single { ConnectivityManager(androidConnectivityManager = get(), scope = get()) }
}
