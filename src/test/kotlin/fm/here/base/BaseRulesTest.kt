/*
 * Checks the base data rules with JUnit under Robolectric. It covers how app versions parse from
 * text and ints and compare, and how angles normalize into one turn and snap to steps. It also
 * covers how the windowed flow operator groups and skips items, and that a UserId comes back equal
 * after a write and read through an Android Parcel.
 */
package fm.here.base

import android.os.Parcel
import fm.here.base.coroutines.windowed
import fm.here.base.data.Angle
import fm.here.base.data.AppVersion
import fm.here.base.data.AppVersion.Companion.toAppVersion
import fm.here.base.data.AppVersion.Companion.toAppVersionOrNull
import fm.here.base.data.UserId
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseRulesTest {

    @Test
    fun appVersionParsesPacksAndOrders() {
        assertEquals("2.2.0.0", 20200000.toAppVersion().toString())
        assertEquals(20200000.toAppVersion(), "2.2.0.0".toAppVersion())
        // Parts compare as numbers, not text: "2.10" comes after "2.9", although "1" sorts before
        // "9" as a character.
        assertTrue("2.10.0.0".toAppVersion() > "2.9.99.999".toAppVersion())
        // The OrNull parser returns null rather than throwing on three parts, a second part of 100
        // and a non-numeric part.
        assertNull("2.2.0".toAppVersionOrNull())
        assertNull("2.100.0.0".toAppVersionOrNull())
        assertNull("2.2.0.x".toAppVersionOrNull())
        // All-zero parses to the EMPTY constant, so EMPTY equals a parsed 0.0.0.0.
        assertEquals(AppVersion.EMPTY, "0.0.0.0".toAppVersion())
    }

    @Test
    fun angleNormalizesIntoOneTurn() {
        // Angles are built from whole seconds, so degrees are multiplied by SECONDS_IN_ONE_DEGREE.
        val minus90 = Angle(-90 * Angle.SECONDS_IN_ONE_DEGREE)
        // −90° plus one turn gives 270°, and 370° minus one turn gives 10°.
        assertEquals(270f, minus90.normalize().degrees, 0.001f)
        assertEquals(10f, Angle(370 * Angle.SECONDS_IN_ONE_DEGREE).normalize().degrees, 0.001f)
        assertTrue(minus90.normalize().isNormalized())
        // Snapping gives the nearest step, not the distance to it.
        val every90 = Angle(90 * Angle.SECONDS_IN_ONE_DEGREE)
        // 100° and 80° are each 10° from 90°, so snapping from either side lands on the same step.
        assertEquals(90f, Angle(100 * Angle.SECONDS_IN_ONE_DEGREE).snapTo(every90).degrees, 0.001f)
        assertEquals(90f, Angle(80 * Angle.SECONDS_IN_ONE_DEGREE).snapTo(every90).degrees, 0.001f)
    }

    @Test
    fun windowedSkipsBetweenWindows() = runBlocking {
        // Windows of 2 start every 5 items, at 1 and 6, so 3 to 5 and 8 are skipped.
        assertEquals(listOf(listOf(1, 2), listOf(6, 7)), (1..8).asFlow().windowed(2, 5).toList())
        // With no step the window slides by one, and no short trailing window such as [3, 4] is
        // emitted.
        assertEquals(listOf(listOf(1, 2, 3), listOf(2, 3, 4)), (1..4).asFlow().windowed(3).toList())
    }

    @Test
    fun userIdSurvivesParcel() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(UserId("u1"), 0)
        // Reading has to start where writing began, so the position is rewound first.
        parcel.setDataPosition(0)
        @Suppress("DEPRECATION")
        assertEquals(UserId("u1"), parcel.readParcelable<UserId>(UserId::class.java.classLoader))
    }
}
