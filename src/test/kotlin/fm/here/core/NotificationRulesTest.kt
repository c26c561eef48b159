/*
 * Builds a user profile repository on Firestore and Firebase Storage inside Robolectric. It then
 * checks that handing a push token to the signed-in notification manager writes the token to the
 * profile and turns notifications on. Data flows from the seeded Firestore document through
 * FirebaseProfileService and ProfileService into UserProfileRepository, whose observed profile the
 * Authed manager reads and updates. The test body and the repository both run on unconfined test
 * dispatchers sharing one scheduler, so each step settles before the next assert.
 */
package fm.here.core

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import fm.here.api.config.Config
import fm.here.api.features.FirebaseStorageService
import fm.here.api.features.profile.service.FirebaseProfileService
import fm.here.api.features.profile.service.ProfileService
import fm.here.api.features.profile.service.RetrofitProfileService
import fm.here.base.data.UserId
import fm.here.core.config.EnvironmentConfig
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.notification.NotificationManager
import java.lang.reflect.Proxy
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode

/** Notifications as the signed-in user turns them on. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class NotificationRulesTest {

    @Test
    fun aTokenSetAfterTheProfileHasLoadedIsStoredAndEnablesNotifications() = runTest(UnconfinedTestDispatcher()) {
        val context = RuntimeEnvironment.getApplication()
        val dispatcher = UnconfinedTestDispatcher(testScheduler)
        val firestore = FirebaseFirestore()
        // The profile document exists before the repository starts, so the first load finds a
        // profile.
        firestore.collection("userProfiles").document("u1").set(mapOf("username" to "ann"), merge = false)
        // The Retrofit service is a proxy whose every call throws, so the test fails if this path
        // ever reaches it.
        val retrofitProfileService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RetrofitProfileService::class.java)) { _, _, _ ->
            error("unused")
        } as RetrofitProfileService
        val profiles = UserProfileRepository(
            backgroundScope,
            OnlineStatusRepository(),
            ProfileService(
                FirebaseProfileService(firestore, dispatcher),
                FirebaseStorageService(context, Config.ImageSizes(1, 1, 1), dispatcher, FirebaseStorage(context)),
                retrofitProfileService,
            ),
            UserId("u1"),
        )
        // A collector keeps the observed flow active; the next assert shows the profile has loaded
        // by then.
        backgroundScope.launch { profiles.observe().collect {} }
        assertNotNull(profiles.observe().value.result)

        // Authed ties the manager to the signed-in user's scope and profile repository, and reads
        // and writes tokens through that repository.
        val notifications = NotificationManager(
            context.getSystemService(android.app.NotificationManager::class.java)!!, EnvironmentConfig.EMPTY, context.resources,
        ).Authed(backgroundScope, profiles)
        notifications.setToken("t1")

        // The token is read back through the same observed profile, so it must reach the stored
        // profile.
        assertEquals("t1", profiles.observe().value.result?.notificationToken)
        assertEquals(NotificationManager.State.Enabled, notifications.state.value)
    }
}
