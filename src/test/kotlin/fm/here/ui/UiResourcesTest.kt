/*
 * Checks that the app's resources resolve under Robolectric: formatted strings, plurals, string
 * arrays, a raw file, a drawable, and a font from the design module's R class.
 */
package fm.here.ui

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's strings with arguments, plurals, arrays, raw files, drawables and fonts resolve through its R classes. */
@RunWith(RobolectricTestRunner::class)
class UiResourcesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun resourcesResolveWithTheirArguments() {
        val res = context.resources
        // The format argument 3 fills the title exactly as "Friends (3)".
        assertEquals("Friends (3)", context.getString(R.string.friends_title_fmt, 3))
        assertTrue(context.getString(R.string.group_settings_many_members, "Ann", "Bo", 4).contains("Ann"))
        // Quantity 2 picks the plural form, and the second 2 fills its placeholder.
        assertTrue(res.getQuantityString(R.plurals.revived_room_member_count, 2, 2).contains("2"))
        assertTrue(res.getStringArray(R.array.room_tips).isNotEmpty())
        // The raw animation file is read as text, and the reader is closed by use.
        res.openRawResource(R.raw.lottie_sparkles).bufferedReader().use { assertTrue(it.readText().contains("\"layers\"")) }
        assertNotNull(context.getDrawable(R.drawable.sad_face))
        // The font comes from the design module's own R class, not this module's.
        assertNotNull(ResourcesCompat.getFont(context, fm.here.design.R.font.inter_regular))
    }
}
