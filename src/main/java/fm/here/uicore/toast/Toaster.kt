package fm.here.uicore.toast

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * Exclusively show toasts from this Toaster.
 */
class Toaster internal constructor(
  private val context: Context
) {

  fun show(@StringRes resId: Int, isShort: Boolean = false) {
    show(message = context.getString(resId), isShort)
  }

  /**
   * Show [message] by Toast.
   *
   * @param isShort If true, Toast will be shown for a short time interval.
   */
  fun show(message: String, isShort: Boolean = false) {
    // With isShort left at its default of false, toasts use LENGTH_LONG.
    Toast.makeText(
      context,
      message,
      if (isShort) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
    ).show()
  }

}

@Composable
fun rememberToaster(): Toaster {
  val context = LocalContext.current
  // Without a key, the Toaster keeps the first Context even if LocalContext later changes.
  return remember { Toaster(context) }
}
