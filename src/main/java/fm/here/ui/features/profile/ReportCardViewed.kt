/*
 * Sends OnCardViewed for the page through the lambda that currentSend holds at the time of the
 * call.
 */
package fm.here.ui.features.profile

import androidx.compose.runtime.State

internal suspend fun reportCardViewed(currentSend: State<(Profile.Event) -> Unit>, currentPage: Int) {
  currentSend.value.invoke(Profile.Event.OnCardViewed(currentPage))
}
