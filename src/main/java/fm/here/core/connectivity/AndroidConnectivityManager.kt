/*
 * Adds extensions to the platform ConnectivityManager. One takes a snapshot of the active
 * network's capabilities as the app's NetworkCapabilities model. One streams internet availability
 * as a Flow of Result, with a NetworkCallback registered only while the flow is collected. One
 * property makes a single legacy check through activeNetworkInfo.
 */
package fm.here.core.connectivity

import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import fm.here.core.data.NetworkCapabilities
import fm.here.core.data.NetworkType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import timber.log.Timber
import android.net.NetworkCapabilities as AndroidNetworkCapabilities

private val log get() = Timber.tag("AndroidConnectivityManager")

fun android.net.ConnectivityManager.getNetworkCapabilities(): NetworkCapabilities? {
  // Any exception from the platform call is logged and turned into null. A missing active network
  // also makes the function return null.
  val rawCapabilities = try {
    getNetworkCapabilities(activeNetwork)
  } catch (error: Throwable) {
    log.e(error, "Failed to get NetworkCapabilities")
    null
  } ?: return null

  return NetworkCapabilities(
    downBandwidthKbps = rawCapabilities.linkDownstreamBandwidthKbps,
    hasVpn = rawCapabilities.hasTransport(AndroidNetworkCapabilities.TRANSPORT_VPN),
    networkType = when {
      // The first match wins. A network with both Wi-Fi and cellular transports is reported as
      // WIFI.
      rawCapabilities.hasTransport(AndroidNetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
      rawCapabilities.hasTransport(AndroidNetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
      rawCapabilities.hasTransport(AndroidNetworkCapabilities.TRANSPORT_ETHERNET) ||
        rawCapabilities.hasTransport(AndroidNetworkCapabilities.TRANSPORT_USB) -> NetworkType.WIRED

      else -> NetworkType.UNKNOWN
    },
    signalStrength = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // signalStrength exists only from API 29 (Q) onward, so earlier versions report null.
      rawCapabilities.signalStrength
    } else {
      null
    },
    upBandwidthKbps = rawCapabilities.linkUpstreamBandwidthKbps,
  )
}

fun android.net.ConnectivityManager.hasInternet(): Flow<Result<Boolean>> = callbackFlow {
  val callback = object : android.net.ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
      // trySend does not suspend, which matters because platform callbacks cannot suspend. A value
      // sent after the channel has closed is not delivered.
      trySend(Result.success(true))
    }

    override fun onLost(network: Network) {
      trySend(Result.success(false))
    }
  }

  // Registration failures are logged and emitted as a failure Result; cancellation is propagated.
  var registered = false
  try {
    // Before API 24 (N) there is no default-network callback. Older versions instead request any
    // network with internet capability, so onAvailable and onLost fire for each matching network.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      registerDefaultNetworkCallback(callback)
    } else {
      registerNetworkCallback(
        NetworkRequest.Builder().addCapability(AndroidNetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
        callback
      )
    }
    registered = true
  } catch (error: TimeoutCancellationException) {
  } catch (error: CancellationException) {
    throw error
  } catch (error: Throwable) {
    log.e(error, "Failed to register network callback")
    trySend(Result.failure(error))
  }

  // Keeps the flow open until the collector cancels, then unregisters the callback if registered.
  awaitClose {
    if (registered) {
      unregisterNetworkCallback(callback)
    }
  }
}

/**
 * Returns false when there is no active network.
 */
val android.net.ConnectivityManager.hasInternet: Boolean
  get() = activeNetworkInfo?.isConnected ?: false
