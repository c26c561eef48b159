package fm.here.base.util

import android.os.Looper

/** Assert this is run on the main thread. */
fun checkMainThread() {
    // With no main looper prepared, the check is skipped rather than failing.
    val main = Looper.getMainLooper() ?: return
    check(main == Looper.myLooper()) { "Required to be called on the main thread. Wrap in withContext(Dispatchers.Main)?" }
}
