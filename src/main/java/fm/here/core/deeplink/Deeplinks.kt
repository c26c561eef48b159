/*
 * Contract for turning intents into deeplinks, exposing authed and email sign-in deeplinks as
 * flows, and formatting deeplinks back into URIs.
 */
package fm.here.core.deeplink

import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.flow.Flow

interface Deeplinks {
    
    val onAuthedDeeplink: Flow<Deeplink.Authed>
    
    val onSignInWithEmailDeeplink: Flow<Deeplink.SignInWithEmailDeeplink>
    
    fun handle(intent: Intent): Uri?
    
    fun isAppLink(url: Uri): Boolean
    
    fun formatUrl(deeplink: Deeplink): Uri
    
}
