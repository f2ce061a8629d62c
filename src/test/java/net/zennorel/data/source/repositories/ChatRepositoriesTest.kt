/*
 * Tests ChatRepositoryImpl, ChatListViewModel and SocketRepositoryImpl together against a
 * StandInServer and an in-memory Room database. setUp registers and logs in a user over the API,
 * then stores the access token with setToken and passes the user uuid to setDeviceToken, so the
 * repositories work as for a signed-in user. The tests check three things: a fetched chat page is
 * cached and observable, the list screen's view model shows it and moves its page counter, and a
 * chat cleared through the repository returns over the socket as a domain Chat and updates the
 * cached row.
 */
package net.zennorel.data.source.repositories

import analytics.Analytics
import android.os.Looper
import androidx.room.Room
import app.auth.AuthRequest
import app.auth.ChannelRequest
import app.auth.UserRegistrationRequest
import app.chat.ChatListViewModel
import app.chat.model.Chat
import app.chat3.DeleteChatUseCase
import app.chat3.GetChatsUseCase
import app.chat3.MuteChatUseCase
import app.chat3.ObserveChatUseCase
import app.di.Result
import discounts.GetAppliedCouponUseCase
import discounts.SetCouponVisibilityUseCase
import events.SubscribeOnEventsUseCase
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.zennorel.IoDispatchers
import net.zennorel.data.source.local.CommonEventSender
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.local.database.AppDatabase
import net.zennorel.data.source.remote.GlideBitmapSource
import net.zennorel.data.source.remote.RemoteApi
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.data.source.remote.SocketManager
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
import socket.ListenToSocketUseCase
import socket.SocketState
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class ChatRepositoriesTest {

    /**
     * The value is saved before setUp overrides it, and tearDown restores it.
     */
    private val previousServer = System.getProperty(ServerHosts.PROPERTY)
    private val server = StandInServer()
    private val context = RuntimeEnvironment.getApplication()
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val local: LocalDataSource = localDataSource(database, context)
    private lateinit var remote: RemoteApi

    @Before
    fun setUp() = runBlocking {
        // The property must be set before remoteDataSource, because the clients resolve their
        // hosts while they are built.
        System.setProperty(ServerHosts.PROPERTY, server.start())
        remote = remoteDataSource(context)
        // A signed-in user, stored as the app stores it
        val spain = remote.getAll().first { it.isoCode3 == "ESP" }
        val userUuid = remote.userRegistrationV2(
            UserRegistrationRequest(null, "Pixel", "device-1", "15", spain.code, "600123456", spain.isoCode2, "1.0", "Pixel"),
            "es-ES"
        ).userUuid
        remote.authChannel(ChannelRequest(userUuid))
        remote.authRequest(AuthRequest("signed-phone", userUuid))
        // The code is the text after "code " in the server's last log line, the SMS the calls just
        // above lead to.
        val login = remote.authLogin(AuthRequest(server.log.last().substringAfter("code "), userUuid))
        local.setToken(login.token.accessToken)
        local.setDeviceToken(userUuid)
    }

    @After
    fun tearDown() {
        database.close()
        server.shutdown()
        System.setProperty(ServerHosts.PROPERTY, previousServer)
    }

    @Test
    fun chatsAreFetchedCachedAndObservedFromTheCache() = runBlocking {
        val chatRepository = ChatRepositoryImpl(remote, local, Analytics(context))

        // Page 0 is requested, and the cast fails the test if the repository returns anything
        // other than success.
        val page = chatRepository.getChats(0) as Result.Success

        assertEquals("Laura Vidal", page.data.list.single().opponentProfile.name)
        // The filter waits for the first non-empty list, so an empty initial emission does not end
        // the wait.
        val cached = withTimeout(5000) { chatRepository.observeChats().first { it.isNotEmpty() } }
        assertEquals(listOf("chat-1"), cached.map { it.uuid })
        // The unread count comes from the server's chat data and must survive caching.
        assertEquals(2, cached.single().unreadCount)
    }

    @Test
    fun chatListScreenShowsTheUsersChats() {
        val scope = CoroutineScope(Dispatchers.IO)
        // IoDispatchers keeps the use cases off the main looper. The loop below still idles it for
        // values the view model posts there.
        val dispatchers = IoDispatchers
        val chatRepository = ChatRepositoryImpl(remote, local, Analytics(context))
        val couponsRepository = CouponsRepositoryImpl(remote, local)
        val viewModel = ChatListViewModel(
            GetChatsUseCase(chatRepository, dispatchers),
            ListenToSocketUseCase(SocketRepositoryImpl(local, SocketManager(scope), Analytics(context), scope, GlideBitmapSource(context))),
            ObserveChatUseCase(chatRepository, dispatchers),
            SetCouponVisibilityUseCase(couponsRepository),
            GetAppliedCouponUseCase(couponsRepository, dispatchers),
            SubscribeOnEventsUseCase(CommonEventSender(scope)),
            DeleteChatUseCase(chatRepository, dispatchers),
            MuteChatUseCase(chatRepository, dispatchers)
        )

        viewModel.getChats()
        val deadline = System.currentTimeMillis() + 5000
        // The loop ends once the list is non-empty and currentPage has moved off 0, or after 5 s.
        // The assertions then show which condition failed.
        while ((viewModel.visibleChats.value.isNullOrEmpty() || viewModel.currentPage == 0) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(listOf("chat-1"), viewModel.visibleChats.value?.map { it.uuid })
        assertEquals(1, viewModel.currentPage)
        scope.cancel()
    }

    @Test
    fun chatClearedByTheServerArrivesAsADomainChatAndUpdatesTheCache() = runBlocking {
        val scope = CoroutineScope(Dispatchers.IO)
        val chatRepository = ChatRepositoryImpl(remote, local, Analytics(context))
        val socketRepository = SocketRepositoryImpl(local, SocketManager(scope), Analytics(context), scope, GlideBitmapSource(context))
        // Chats are fetched first, so chat-1 is already in the cache when the socket event updates
        // it.
        chatRepository.getChats(0)
        socketRepository.connect()
        withTimeout(5000) { socketRepository.observeConnectionState().first { it == SocketState.CONNECTED } }
        val subscribed = CompletableDeferred<Unit>()
        // The collector is confirmed attached before deleteChat runs, so the pushed event cannot
        // be missed.
        val event = scope.async { socketRepository.observeEvents().onSubscription { subscribed.complete(Unit) }.first() }
        subscribed.await()

        chatRepository.deleteChat("chat-1")

        // The first event must be a Chat. Any other type makes the cast throw and fails the test.
        val chat = withTimeout(5000) { event.await() } as Chat
        assertEquals("chat-1", chat.uuid)
        assertTrue(chat.userCleared)
        // This waits for the cached row itself to show userCleared, not only for the event.
        assertTrue(withTimeout(5000) { chatRepository.observeChat("chat-1").first { it.userCleared } }.userCleared)
        socketRepository.disconnect()
        scope.cancel()
    }
}
