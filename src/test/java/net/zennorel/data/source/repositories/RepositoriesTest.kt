/*
 * Drives the registration and billing repositories against a server started for each test and a
 * Room database on the Robolectric application. setUp points ServerHosts.PROPERTY at the server
 * before it builds both data sources. tearDown closes the database, stops the server and restores
 * the earlier property. signUp walks the phone and SMS steps and reads the sent code from the
 * server's log, and the billing test runs it first.
 */
package net.zennorel.data.source.repositories

import android.os.Looper
import androidx.room.Room
import app.countries2.Country
import app.di.Result
import app.registration.usecase.getCountriesFromNumber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import net.zennorel.IoDispatchers
import net.zennorel.data.model.exception.BillingException
import net.zennorel.data.source.billing.BillingManager
import net.zennorel.data.source.local.DeviceInfo
import net.zennorel.data.source.local.LocalDataSourceImpl
import net.zennorel.data.source.local.LocaleManager
import net.zennorel.data.source.local.database.AppDatabase
import net.zennorel.data.source.remote.FreshchatManager
import net.zennorel.data.source.remote.RemoteDataSourceImpl
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.domain.registration.RegisterUserUseCase
import net.zennorel.localDataSource
import net.zennorel.remoteDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {

    /**
     * Read when the test object is built, before setUp overwrites the property, so tearDown can
     * put it back.
     */
    private val previousServer = System.getProperty(ServerHosts.PROPERTY)
    private val server = StandInServer { System.currentTimeMillis() }
    private val context = RuntimeEnvironment.getApplication()
    /**
     * With destructive fallback, a schema version that has no migration recreates the database
     * instead of failing to open.
     */
    private val database = Room.databaseBuilder(context, AppDatabase::class.java, "zennorel.db")
        .fallbackToDestructiveMigration().build()

    @After
    fun tearDown() {
        database.close()
        server.shutdown()
        System.setProperty(ServerHosts.PROPERTY, previousServer)
    }

    private lateinit var remote: RemoteDataSourceImpl
    private lateinit var local: LocalDataSourceImpl

    @Before
    fun setUp() {
        // Set first, because the data sources built on the next lines are meant to reach this
        // server; start returns the value stored in the property.
        System.setProperty(ServerHosts.PROPERTY, server.start())
        remote = remoteDataSource(context)
        local = localDataSource(database, context)
    }

    // Phone entry and SMS code as the app runs them; gives the user's uuid
    private suspend fun signUp(): String {
        val registrationRepository: RegistrationRepository =
            RegistrationRepositoryImpl(remote, local, DeviceInfo(context), FreshchatManager(context), LocaleManager())

        // Phone entry: the country from the list, then the registration
        val spain = (registrationRepository.getProfiles() as Result.Success).data.first { it.isoCode == "ESP" }
        // A Failure from either call fails the test at its cast, and first also throws when no
        // profile has the code ESP.
        val login = (registrationRepository.updateProfile(spain, "600123456") as Result.Success).data
        // SMS code: the channel, the code request, then the login with the code that was sent
        registrationRepository.getProfile(login.userUuid)
        registrationRepository.renameProfile("signed-phone", login.userUuid)
        // The last log line ends in the sent code: a line ending in code 4821 gives 4821, and with
        // no such word the whole line is taken.
        val code = server.log.last().substringAfter("code ")
        assertTrue(registrationRepository.saveProfile(code, login.userUuid) is Result.Success)
        return login.userUuid
    }

    @Test
    fun packagesAreOfferedOnlyWithTheirPlayDetails() {
        runBlocking { signUp() }
        // The repository gets this scope, and the load runs on it, so the test thread stays free
        // to pump the main looper.
        val scope = CoroutineScope(Dispatchers.IO)
        val billingRepository: BillingRepository =
            BillingRepositoryImpl(remote, local, BillingManager(context), LocaleManager(), scope)
        billingRepository.init()

        val packages = scope.async { billingRepository.loadChats("none", false) }
        // Play's billing client answers on the main thread
        val deadline = System.currentTimeMillis() + 10000
        // Waits up to 10000 ms, idling the main looper every 10 ms so that the billing client's
        // callbacks run and the load can finish.
        while (!packages.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        // Checked before awaiting, so a load that never finished fails here instead of blocking
        // runBlocking.
        assertTrue(packages.isCompleted)
        // The server lists packages, but without Play's details of them (no Play service here)
        // nothing is offered for sale
        assertTrue((runBlocking { packages.await() } as Result.Failure).exception is BillingException)
    }

    @Test
    fun phoneEntryFindsTheCountryByItsCodeOnceTheListIsLoaded() = runBlocking {
        val dispatchers = IoDispatchers
        val registerUserUseCase = RegisterUserUseCase(
            RegistrationRepositoryImpl(remote, local, DeviceInfo(context), FreshchatManager(context), LocaleManager()),
            dispatchers
        )

        // No list yet: it is loaded, then searched
        val spain = (registerUserUseCase.getCountriesFromNumber("34") as Result.Success).data as Country
        // The number's leading digits, 34, chose the country, and to get here the returned data
        // had to cast to Country.
        assertEquals("ESP", spain.isoCode)
        assertEquals(spain, registerUserUseCase.country)
    }
}
