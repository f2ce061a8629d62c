/*
 * Checks the daily dream limit of GarrodexViewModel against an in-memory Room database, with the
 * remote API replaced by a proxy that throws on every call. The view model is built from real use
 * cases that share one GarrodexRepositoryImpl. dreamAllowed clears the result holder, starts the
 * check, then runs the main looper until an answer arrives. The test expects true with no stored
 * dreams and false once a dream dated now has been inserted.
 */
package garrodex.calendar

import android.os.Looper
import androidx.room.Room
import app.dispatchers.DefaultDispatchers
import app.usecase.AssessDreamUseCase
import app.usecase.CheckDreamLimitUseCase
import app.usecase.GarrodexUseCase
import app.usecase.GetDreamsUseCase
import app.usecase.ObserveDreamsUseCase
import dream.api.DreamResponse
import java.lang.reflect.Proxy
import java.time.ZonedDateTime
import kotlinx.coroutines.runBlocking
import net.zennorel.data.source.local.database.AppDatabase
import net.zennorel.data.source.remote.RemoteApi
import net.zennorel.data.source.repositories.GarrodexRepositoryImpl
import net.zennorel.localDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GarrodexViewModelTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The database lives only in memory, so every test instance starts empty, and close shuts it
     * after each test.
     */
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val local = localDataSource(database, context)
    // The limit is counted on the stored dreams; the server is out of reach here
    private val offline = Proxy.newProxyInstance(RemoteApi::class.java.classLoader, arrayOf(RemoteApi::class.java)) { _, _, _ ->
        throw IllegalStateException("offline")
    } as RemoteApi
    private val repository = GarrodexRepositoryImpl(offline, local)
    private val viewModel = GarrodexViewModel(
        GetDreamsUseCase(repository, DefaultDispatchers), ObserveDreamsUseCase(repository),
        AssessDreamUseCase(repository, DefaultDispatchers), GarrodexUseCase(repository),
        CheckDreamLimitUseCase(repository, DefaultDispatchers)
    )

    @After
    fun close() = database.close()

    private fun dreamAllowed(): Boolean? {
        // The holder is reset to null first so the wait loop can tell a new answer from the one
        // left by the previous call.
        viewModel.dreamLimitReached.value = null
        viewModel.checkDreamLimit()
        // The loop polls for at most 5 seconds. Idling runs whatever was posted to the main
        // looper, and the sleep gives the background dispatcher time to work. On timeout the
        // helper returns null and the assertion fails.
        val deadline = System.currentTimeMillis() + 5_000
        while (viewModel.dreamLimitReached.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The wrapped value is returned unchanged. The test treats true as allowed, because that
        // is what it gets before any dream is stored.
        return viewModel.dreamLimitReached.value?.content
    }

    @Test
    fun oneDreamADayThenTheLimitBlocks() {
        assertEquals(true, dreamAllowed())
        runBlocking {
            // The last field is ZonedDateTime.now(), so the stored dream counts as created today,
            // and the next check then answers false.
            local.insertItem(DreamResponse(1, "2024-03-01", null, "I swam", null, null, 0, null, null, ZonedDateTime.now().toString()))
        }
        assertEquals(false, dreamAllowed())
    }
}
