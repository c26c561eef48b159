package fm.here.base.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Does this context have given Manifest permission? */
fun Context.hasPermission(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
