/*
 * Drives the SMS verification view model end to end under Robolectric against a local
 * StandInServer. The test points ServerHosts at that server through a system property, then builds
 * the real remote and local data sources over an on-disk Room database. It registers a Spanish
 * number through the registration repository and wires the view model to real use cases. It then
 * submits a wrong code and expects the invalid-code message. Finally it submits the code the
 * server logged and expects the CREATE_USER screen and a stored token. Coroutine work runs on
 * Dispatchers.IO, so every check waits by idling the main looper.
 */
package smsverify

import analytics.Analytics
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import app.di.Result
import app.profile.usecases.SendVersionUseCase
import app.registration.usecase.ConfirmSmsUseCase
import app.registration.usecase.GetCodeByCallUseCase
import calendar.SaveTimezoneUseCase
import deeplink.DeeplinkProfileRepository
import deeplink.ParseDeeplinkUseCase
import deeplink.SendDeeplinkDataUseCase
import events.SendEventUseCase
import events.TrackAnalyticsEventUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import net.zennorel.IoDispatchers
import net.zennorel.R
import net.zennorel.data.source.billing.BillingManager
import net.zennorel.data.source.local.CommonEventSender
import net.zennorel.data.source.local.DeviceInfo
import net.zennorel.data.source.local.LocaleManager
import net.zennorel.data.source.local.database.AppDatabase
import net.zennorel.data.source.remote.FreshchatManager
import net.zennorel.data.source.remote.GlideBitmapSource
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.data.source.remote.SocketManager
import net.zennorel.data.source.repositories.AuthRepositoryImpl
import net.zennorel.data.source.repositories.BillingRepositoryImpl
import net.zennorel.data.source.repositories.CalendarRepositoryImpl
import net.zennorel.data.source.repositories.ProfileRepositoryImpl
import net.zennorel.data.source.repositories.RegistrationRepositoryImpl
import net.zennorel.data.source.repositories.SocketRepositoryImpl
import net.zennorel.data.source.repositories.UserProfileRepositoryImpl
import net.zennorel.localDataSource
import net.zennorel.remoteDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import ui.main.StartScreen

@RunWith(RobolectricTestRunner::class)
class VerificationViewModelTest {

    private val server = StandInServer { System.currentTimeMillis() }
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each test instance opens this file-backed database and closes it in tearDown. On a schema
     * mismatch, fallbackToDestructiveMigration drops the old tables instead of failing the build.
     */
    private val database = Room.databaseBuilder(context, AppDatabase::class.java, "zennorel.db")
        .fallbackToDestructiveMigration().build()

    @After
    fun tearDown() {
        database.close()
        server.shutdown()
        // The property is cleared so that a later test in the same JVM does not pick up the
        // address of this now stopped server.
        System.clearProperty(ServerHosts.PROPERTY)
    }

    // Runs the main looper until the condition holds
    private fun idleUntil(condition: () -> Boolean) {
        // The loop is capped at ten seconds, so a condition that never holds ends in the assertion
        // below failing instead of a hung test.
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            // Idling runs what is queued on the main thread, such as values posted from IO
            // coroutines to LiveData. The sleep gives the IO threads time to progress between
            // passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    @Test
    fun theSmsCodeSignsTheNewUserInAfterAWrongOne() {
        // start() gives the value stored under ServerHosts.PROPERTY, and it is set before any data
        // source is built.
        System.setProperty(ServerHosts.PROPERTY, server.start())
        val remote = remoteDataSource(context)
        val local = localDataSource(database, context)
        val dispatchers = IoDispatchers
        // This one IO scope is shared by the socket, billing and event objects below and is never
        // cancelled by the test.
        val scope = CoroutineScope(Dispatchers.IO)
        val analytics = Analytics(context)
        val registrationRepository =
            RegistrationRepositoryImpl(remote, local, DeviceInfo(context), FreshchatManager(context), LocaleManager())
        val userProfileRepository = UserProfileRepositoryImpl(remote, local)
        val profileRepository = ProfileRepositoryImpl(remote, local, DeviceInfo(context))
        // Phone entry registered the user
        val login = runBlocking {
            // If no profile has isoCode "ESP", first throws. If the repository does not return
            // Result.Success, the cast throws. Either way the test fails before the view model
            // exists.
            val spain = (registrationRepository.getProfiles() as Result.Success).data.first { it.isoCode == "ESP" }
            (registrationRepository.updateProfile(spain, "600123456") as Result.Success).data
        }

        // The handle carries the full number (+34 is Spain's code, followed by the 600123456 given
        // above) and the user uuid from the registration. The view model reads these under its
        // ARG_ keys.
        val viewModel = VerificationViewModel(
            SavedStateHandle(mapOf(VerificationViewModel.ARG_PHONE to "+34600123456", VerificationViewModel.ARG_USER_UUID to login.userUuid)),
            ConfirmSmsUseCase(
                registrationRepository, userProfileRepository, profileRepository, AuthRepositoryImpl(remote, local),
                SocketRepositoryImpl(local, SocketManager(scope), analytics, scope, GlideBitmapSource(context)), analytics, dispatchers
            ),
            resend.ChatBillingUseCase(BillingRepositoryImpl(remote, local, BillingManager(context), LocaleManager(), scope)),
            SaveTimezoneUseCase(CalendarRepositoryImpl(remote, local), dispatchers),
            SendVersionUseCase(profileRepository, dispatchers),
            DeeplinkProfileRepository(userProfileRepository),
            SendDeeplinkDataUseCase(userProfileRepository, dispatchers),
            SendEventUseCase(CommonEventSender(scope)),
            ParseDeeplinkUseCase(),
            GetCodeByCallUseCase(registrationRepository, dispatchers),
            TrackAnalyticsEventUseCase(analytics)
        )
        // The screen asked for the code as it opened
        idleUntil { viewModel.resendEnabled.value == true }
        // The server's last log line ends with "code " followed by the digits, so everything after
        // that marker is taken as the code.
        val code = server.log.last().substringAfter("code ")

        viewModel.verifyCode("0000")
        idleUntil { viewModel.stringResEvents.value != null }
        // stringResEvents holds an event wrapper, and content is the string resource it carries.
        assertEquals(R.string.sms_code_invalid, viewModel.stringResEvents.value!!.content)

        viewModel.verifyCode(code)
        idleUntil { viewModel.screenEvents.value != null }
        assertEquals(StartScreen.CREATE_USER, viewModel.screenEvents.value!!.content)
        // The correct code leaves a token in the local data source as well as asking for the
        // CREATE_USER screen.
        assertTrue(local.getToken() != null)
    }
}
