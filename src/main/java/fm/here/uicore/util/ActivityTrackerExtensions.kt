/*
 * Returns the first created activity whose runtime class exactly equals the given class, so
 * subclasses do not match, or null if none does.
 */
package fm.here.uicore.util

import android.app.Activity
import kotlin.reflect.KClass

fun <T : Activity> ActivityTracker.findCreated(activityClass: KClass<T>): T? {
    return created.value.firstOrNull { it::class.java == activityClass.java } as? T
}
