/*
 * Exercises the remote clients built by remoteDataSource against a StandInServer started for each
 * test, with a clock the test controls through now. The tests register a number from the Spain
 * entry, read the SMS code from the server's log and log in, then call authenticated endpoints.
 * One uploads a profile photo and downloads it again, and others drive SocketManager through a
 * server-pushed event and a drop made on the server side. The ServerHosts property is set before
 * the clients are built and restored after each test.
 */
package net.zennorel.data.source.remote

import android.os.Looper
import app.auth.AuthRequest
import app.auth.ChannelRequest
import app.auth.UserRegistrationRequest
import app.model.UserStatusResponse
import app.response.ApiError
import com.google.gson.Gson
import java.time.Duration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.zennorel.remoteDataSource
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import socket.SocketState
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class RemoteDataSourceImplTest {

    /**
     * The server reads now through the lambda on every use, so a change to this field shifts the
     * server's clock.
     */
    private var now = System.currentTimeMillis()
    /**
     * The value is saved before setUp overrides it, so tearDown can put it back.
     */
    private val previousServer = System.getProperty(ServerHosts.PROPERTY)
    private val server = StandInServer { now }
    private lateinit var remote: RemoteApi

    @Before
    fun setUp() {
        // The property must be set before remoteDataSource, because ServerHosts.resolve runs while
        // the clients are built.
        System.setProperty(ServerHosts.PROPERTY, server.start())
        val context = RuntimeEnvironment.getApplication()
        // The clients as the app builds them, each at its host, pointed at the stand-in
        remote = remoteDataSource(context)
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.setProperty(ServerHosts.PROPERTY, previousServer)
    }

    private suspend fun register(): String {
        // first throws if the country list has no entry with the code ESP.
        val spain = remote.getAll().first { it.isoCode3 == "ESP" }
        val registration = UserRegistrationRequest(
            null, "Google Pixel 7", "device-1", "15", spain.code, "600123456", spain.isoCode2, "1.0", "Google Pixel 7"
        )
        // The second argument is the locale tag "es-ES".
        val userUuid = remote.userRegistrationV2(registration, "es-ES").userUuid
        remote.authChannel(ChannelRequest(userUuid))
        remote.authRequest(AuthRequest("signed-phone", userUuid))
        return userUuid
    }

    /**
     * Only the last log line is read, so this is valid only right after register. Any entry logged
     * later would replace it.
     */
    private fun sentCode() = server.log.last().substringAfter("code ")

    /**
     * The helper returns the status field of the JSON error body of an HttpException. If the call
     * succeeds, fail throws AssertionError, and the 0 only satisfies the return type. Any other
     * exception propagates.
     */
    private fun errorStatus(call: suspend () -> Any): Int = runBlocking {
        try {
            call()
            fail("the call was not refused")
            0
        } catch (exception: HttpException) {
            Gson().fromJson(exception.response()!!.errorBody()!!.string(), ApiError::class.java).status
        }
    }

    @Test
    fun registersReceivesTheCodeLogsInAndReadsTheProfile() = runBlocking {
        val userUuid = register()
        assertTrue(server.log.last().startsWith("SMS to +34600123456"))

        val login = remote.authLogin(AuthRequest(sentCode(), userUuid))
        val profile = remote.getUserProfile("Bearer ${login.token.accessToken}")

        assertEquals(userUuid, login.userUuid)
        assertEquals("+34600123456", profile.phoneNumber)
        assertEquals("EMPTY", profile.status)
    }

    @Test
    fun wrongCodeIsRefused() {
        val userUuid = runBlocking { register() }
        // This always differs from the sent code: "1001" when the sent code was "1000", and "1000"
        // otherwise.
        val wrongCode = if (sentCode() == "1000") "1001" else "1000"

        assertEquals(3069, errorStatus { remote.authLogin(AuthRequest(wrongCode, userUuid)) })
    }

    @Test
    fun createsTheProfileWithItsPhoto() = runBlocking {
        val userUuid = register()
        val token = "Bearer " + remote.authLogin(AuthRequest(sentCode(), userUuid)).token.accessToken
        val photo = byteArrayOf(1, 2, 3)

        // The JSON fields go as a body typed multipart/form-data, and the photo goes as the part
        // named "file".
        remote.uploadProfile(
            token,
            """{"nickname":"Ana","email":"ana@mail.example","emailOptIn":true}""".toRequestBody("multipart/form-data".toMediaType()),
            MultipartBody.Part.createFormData("file", "file", photo.toRequestBody())
        )
        val profile = remote.getUserProfile(token)
        // The avatar is fetched with a plain OkHttpClient and no auth header, then compared byte
        // for byte with what was uploaded.
        val served = OkHttpClient().newCall(Request.Builder().url(profile.avatarUrl!!).build()).execute().body!!.bytes()

        assertEquals("Ana", profile.nickname)
        assertEquals("ana@mail.example", profile.email)
        assertArrayEquals(photo, served)
    }

    @Test
    fun statusChangePushedByTheServerReachesSocketManager() = runBlocking {
        val userUuid = register()
        val token = remote.authLogin(AuthRequest(sentCode(), userUuid)).token.accessToken
        val scope = CoroutineScope(Dispatchers.IO)
        val socketManager = SocketManager(scope)
        socketManager.connect(token)
        // This waits up to 20 s for CONNECTED, so the subscription below is made on a live socket.
        withTimeout(20000) { socketManager.socketState.first { it == SocketState.CONNECTED } }

        val subscribed = CompletableDeferred<Unit>()
        // onSubscription completes the signal only once the collector is attached, so the update
        // sent next cannot emit before anyone is listening.
        val event = scope.async { socketManager.socketMessageFlow.onSubscription { subscribed.complete(Unit) }.first() }
        subscribed.await()
        // This nickname update is the trigger. The assertion below expects the server to push the
        // status "BOT_CHOOSE_THERAPIST" in reply.
        remote.updateProfile("Bearer $token", """{"nickname":"Ana"}""".toRequestBody("application/json".toMediaType()))

        assertEquals(UserStatusResponse("BOT_CHOOSE_THERAPIST"), withTimeout(20000) { event.await() })
        assertEquals("Ana", remote.getUserProfile("Bearer $token").nickname)
        socketManager.disconnect()
        scope.cancel()
    }

    @Test
    fun socketDroppedByTheServerIsReconnected() = runBlocking {
        val userUuid = register()
        val token = remote.authLogin(AuthRequest(sentCode(), userUuid)).token.accessToken
        val scope = CoroutineScope(Dispatchers.IO)
        val socketManager = SocketManager(scope)
        socketManager.connect(token)
        withTimeout(20000) { socketManager.socketState.first { it == SocketState.CONNECTED } }

        // Both waits start before the drop, so neither the DISCONNECTED nor the CONNECTING
        // transition can be missed.
        val dropped = scope.async { socketManager.socketState.first { it == SocketState.DISCONNECTED } }
        val retried = scope.async { socketManager.socketState.first { it == SocketState.CONNECTING } }
        server.dropSockets()
        // Seen as disconnected until the retry
        withTimeout(20000) { dropped.await() }
        // The retries are set on the main looper, the first 1 s after the drop
        withTimeout(20000) {
            while (!retried.isCompleted) {
                // Each pass moves the main looper's clock on by 1 s so a scheduled retry can fire.
                // delay gives the IO threads time to report the state change.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                delay(50)
            }
        }
        // The retry ends only once the socket is CONNECTED again, not merely CONNECTING.
        withTimeout(20000) { socketManager.socketState.first { it == SocketState.CONNECTED } }
        socketManager.disconnect()
        scope.cancel()
    }
}
