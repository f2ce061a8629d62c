/*
 * Bridges the socket connection to the app. connect and disconnect drive SocketManager, and init
 * starts a SocketEventCollector in the given scope. mapToDomainEvent converts raw SocketEvent
 * responses into domain events using the stored label. The suspend helpers either hand off to
 * one-shot coroutine classes that receive this repository, or write the local cache directly, with
 * cache access serialised through cacheMutex. Collection starts at construction, so a repository
 * built on an already cancelled scope never collects.
 */
package net.zennorel.data.source.repositories

import analytics.Analytics
import app.chat.model.ChatMapper
import app.chat2.MessageDeletedEvent
import app.chat2.MessageDeletedResponse
import app.chat2.MessageMapper
import app.chat2.MessageResponse
import app.model.ProfileStatus
import app.model.UserStatusEvent
import app.model.UserStatusResponse
import app.booking.SessionCount
import app.chat.model.ChatResponse
import app.chat.model.ChatSessionResponse
import app.chat.model.MessageLimit
import app.chat.model.MessageLimitResponse
import app.chat.model.MessageLimitType
import app.chat.model.MessageLimitTypeResponse
import app.chat.model.MessageTyped
import app.chat.model.MessageTypedResponse
import app.chat.model.ReviewMotion
import app.chat.model.ReviewMotionResponse
import app.chat.model.ChatLimitStatus
import socket.SocketEvent
import socket.SocketState
import app.timeslot.OccupiedSlotResponse
import app.timeslot.SessionCountResponse
import app.timeslot.TimeSlotCalculator
import app.response.ServerDateUtils
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.remote.GlideBitmapSource
import net.zennorel.data.source.remote.SocketManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Turns raw socket events into domain Event values and re-broadcasts them; collection starts in
 * init and lasts as long as the given scope.
 */
class SocketRepositoryImpl(
    val localDataSource: LocalDataSource,
    val socketManager: SocketManager,
    val analytics: Analytics,
    private val scope: CoroutineScope,
    private val imageDownloader: GlideBitmapSource
) : SocketRepository {

    private val chatMapper = ChatMapper()
    private val messagesMapper = MessageMapper()
    /**
     * Guards the local cache: sendMessageAsync and sendTypingStatus hold it around their cache
     * access, so those writes never interleave. It is public, so code holding this repository can
     * take the same lock.
     */
    val cacheMutex = Mutex(false)

    /**
     * No replay and no buffer: events emitted while nobody collects observeEvents() are dropped, and
     * emit suspends the socket collector until subscribers take the value.
     */
    val socketFlow = MutableSharedFlow<SocketEvent>()
    /**
     * Read-only view, so observers cannot emit into socketFlow themselves.
     */
    override fun observeEvents(): SharedFlow<SocketEvent> = socketFlow.asSharedFlow()

    init {
        // Launched once per instance at construction; collection stops when the scope is
        // cancelled.
        scope.launch {
            SocketEventCollector(this@SocketRepositoryImpl).collectEvents()
        }
    }

    override fun connect() {
        // Without a stored value here no connection is attempted and the call does nothing.
        val token = localDataSource.getName()
        if (token != null) {
            socketManager.connect(token)
        }
    }

    override fun disconnect() {
        socketManager.disconnect()
    }

    override fun sendMessage(token: String) {
        // Disconnects before connecting so the socket is re-established with the new token rather
        // than kept on the old one.
        socketManager.disconnect()
        socketManager.connect(token)
    }

    override fun observeConnectionState(): StateFlow<SocketState> {
        // The manager's own StateFlow is returned, so collectors get the current state at once and
        // then every later change.
        return socketManager.socketState
    }

    /**
     * Map socket event to domain [Event]
     * */
    fun mapToDomainEvent(chat: SocketEvent): SocketEvent? {

        // Each branch yields a domain value or null. Null comes from unknown event types, and from
        // message or chat responses when no label is stored.
        val domain: SocketEvent? = when (chat) {
            is MessageResponse -> localDataSource.getLabel()?.let { label ->
                messagesMapper.toMessage(chat, label)
            }

            is ChatResponse ->
                localDataSource.getLabel()?.let { label ->
                    chatMapper.toChat(chat, label, null)
                }

            is OccupiedSlotResponse -> {
                TimeSlotCalculator.toOccupiedSlot(chat)
            }

            is ChatSessionResponse -> {
                ChatMapper.mapSession(chat)
            }

            is SessionCountResponse -> {
                // The server count is scaled by ten before it reaches the domain; a sessionCount
                // of 3 becomes 30.
                SessionCount(chat.sessionCount * 10, chat.amount)
            }

            is UserStatusResponse -> {
                // valueOf throws on a status string with no matching ProfileStatus constant, which
                // would end the collecting coroutine in init.
                val status = ProfileStatus.valueOf(chat.status)
                UserStatusEvent(status)
            }

            is MessageLimitTypeResponse -> {
                // A GLOBAL chat limit is not tied to one chat, so the chat id is dropped.
                val chatId = if (chat.chatLimitType?.let { ChatLimitStatus.valueOf(it) } == ChatLimitStatus.GLOBAL) {
                    null
                } else chat.chatUuid
                val authorId = chat.userUuid
                val type1 = chat.chatLimitType
                val type2 = chat.userLimitType
                // When both limit types are present the chat type wins unless it is GLOBAL, in
                // which case the user type applies; e.g. chat GLOBAL and user X gives X. If either
                // is null the result is UNLIMITED.
                val type = if (type1 != null && type2 != null) {
                    // A string with no matching constant makes valueOf throw here, just as in the
                    // user status branch.
                    val type = ChatLimitStatus.valueOf(type1)
                    val type3 = ChatLimitStatus.valueOf(type2)
                    if (type == ChatLimitStatus.GLOBAL) type3 else type
                } else ChatLimitStatus.UNLIMITED
                // Example: chatLimitType GLOBAL with chatUuid set gives chatId null. If
                // chatLimitType is null, the chat id stays chatUuid and the type is UNLIMITED.
                MessageLimitType(chatId, authorId, type)
            }

            is MessageLimitResponse -> {
                // MessageLimit's first argument receives authorUuid, not a chat uuid.
                val chatId = chat.authorUuid // вообще это author_id.
                val remainLimit = chat.remainLimit
                // date stays null when the server sends no limitDate; otherwise it is parsed with
                // the server formatter.
                val date = chat.limitDate?.let {
                    ServerDateUtils.parseDateTime(it, ServerDateUtils.getServerDateFormatter())
                }
                MessageLimit(chatId, remainLimit, date)
            }

            is ReviewMotionResponse -> ReviewMotion(chatUuid = chat.chatUuid)

            is MessageDeletedResponse -> {
                // Throws if no label is stored, unlike the message and chat branches, which skip
                // the event instead.
                val label = localDataSource.getLabel()!!
                // The deleted event carries the message mapped the same way as an ordinary
                // MessageResponse.
                val outputChat = messagesMapper.toMessage(chat.message, label)
                MessageDeletedEvent(outputChat)
            }

            is MessageTypedResponse -> {
                MessageTyped(chatUuid = chat.chatUuid)
            }

            else -> {
                null
            }
        }

        return domain

    }

    /**
     * Like the three helpers below it, each call builds a new helper object holding this
     * repository and the response, and invokes it at once.
     */
    suspend fun createChat(chat: ChatResponse) = UpdateChatCoroutine(this, chat).invoke()

    /**
     * Holds cacheMutex for the insert, so it waits for any other locked cache update to finish
     * first.
     */
    suspend fun sendMessageAsync(message: MessageResponse) = cacheMutex.withLock { localDataSource.insertRecord(message) }

    suspend fun sendMessage(message: MessageResponse) = DeleteMessageCoroutine(this, message).invoke()

    suspend fun createChatGroup(limitType: MessageLimitTypeResponse) = UpdateLimitTypeCoroutine(this, limitType).invoke()

    suspend fun updateChat(messageLimit: MessageLimitResponse) = UpdateLimitCoroutine(this, messageLimit).invoke()

    // The cached chat, if any, takes the session as the socket sent it.
    suspend fun sendTypingStatus(session: ChatSessionResponse) = cacheMutex.withLock {
        // The read and the update both run inside the lock, so no other locked writer can change
        // the cached item between getItem and updateItem.
        localDataSource.getItem(session.chatUuid)?.let { localDataSource.updateItem(it.copy(session = session)) }
    }
}
