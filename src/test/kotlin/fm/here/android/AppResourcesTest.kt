/*
 * Checks under Robolectric that the app's R ids for the name string, launcher drawables,
 * file-paths XML and notification colour resolve, and that the app label equals the app_name
 * string.
 */
package fm.here.android

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The hand-written R ids resolve in the table that aapt built from src/main/res. */
@RunWith(RobolectricTestRunner::class)
class AppResourcesTest {
    /**
     * Robolectric supplies the application context, so the lookups below use the test build's
     * merged resources.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun pinnedIdsResolve() {
        val res = context.resources
        assertEquals("app_name", res.getResourceEntryName(R.string.app_name))
        assertEquals(context.getString(R.string.app_name), context.packageManager.getApplicationLabel(context.applicationInfo))
        assertNotNull(context.getDrawable(R.drawable.ic_launcher_foreground))
        assertNotNull(context.getDrawable(R.mipmap.ic_launcher))
        assertEquals("file_paths", res.getResourceEntryName(R.xml.file_paths))
        // Both lookups go through the same id, so this shows the id resolves the same way by
        // either route but does not pin the colour value.
        assertEquals(context.getColor(R.color.notification), res.getColor(R.color.notification, null))
    }
}
