/*
 * Holds the chat screen's state and turns user actions and live updates into LiveData the screen
 * observes, most of it wrapped in Event so each change is handled once. Messages pass through
 * three lists: server pages in allMessages, the stored messages in observedMessages, and the
 * displayed messages, which insertDateSeparators rebuilds from the stored ones on every upsert.
 * start launches the loaders and followers on viewModelScope, and each job class receives this
 * view model, so it can reach the same lists, flags and LiveData. Sending lists a message through
 * upsertMessage first and runs its job after. Actions needing the chat do nothing while
 * observeChatUseCase.currentChat is null.
 */
package app.chat

import audio.AudioState
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.booking.SessionCount
import app.booking.sheet.CouponState
import app.booking.sheet.CouponStateCollapsed
import app.booking.sheet.CouponStateExpanded
import app.booking.sheet.PlaceholderState
import app.chat.model.Chat
import app.chat.model.ChatLimitStatus
import app.chat.model.ChatStatus
import app.chat.model.ConversationStatus
import app.chat.model.OpponentProfile
import app.chat.model.OpponentStatus
import app.chat.model.Session
import app.chat2.Action
import app.chat2.IncomingAudioMessage
import app.chat2.IncomingServiceMessage
import app.chat2.Message2
import app.chat2.MessageMeta
import app.chat2.MessageState
import app.chat2.MessageType
import app.chat2.OutgoingAudioMessage
import app.chat2.OutgoingMessage
import app.chat2.OutgoingMessage2
import app.chat2.ReplyBase
import app.chat2.TextReplyMessage
import app.chat3.BuyServiceUseCase
import app.chat3.GetMessagesUseCase
import app.chat3.GetNextSessionUseCase
import app.chat3.GetUnreadCountUseCase
import app.chat3.MessageUseCase
import app.chat3.ObserveChatUseCase
import app.chat3.SendMessageUseCase
import app.chat3.SendTypingUseCase
import app.chat3.ObserveChatUseCase as ChatSession
import chat.InputMode
import app.di.Result
import app.media2.AudioRecorder
import app.media2.RecordingSession
import app.profile.usecases.AddReviewUseCase
import app.tasks.postStringLiveData
import app.util.Event
import discounts.GetAppliedCouponUseCase
import discounts.SetCouponVisibilityUseCase
import events.SubscribeOnEventsUseCase
import events.TrackAnalyticsEventUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import messaging.ReadMessageUseCase
import network.CheckNetworkUseCase
import network.ConnectionState
import socket.ListenToSocketUseCase
import socket.SocketState
import storage.FileManager
import user.ShowReviewUseCase
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * The chat screen: history by pages of 20, sending and resending, typing, read marks and live
 * updates over the socket. The work itself runs in the job classes and extension functions of
 * this package.
 */
class ChatViewModel(
    val listenToSocketUseCase: ListenToSocketUseCase,
    val observeChatUseCase: ObserveChatUseCase,
    val getMessagesUseCase: GetMessagesUseCase,
    val sendMessageUseCase: SendMessageUseCase,
    val getNextSessionUseCase: GetNextSessionUseCase,
    val readMessageUseCase: ReadMessageUseCase,
    val messagesUseCase: MessageUseCase,
    val recordingSession: RecordingSession,
    val addReviewUseCase: AddReviewUseCase,
    val buyServiceUseCase: BuyServiceUseCase,
    val checkNetworkUseCase: CheckNetworkUseCase,
    val setCouponVisibilityUseCase: SetCouponVisibilityUseCase,
    val getAppliedCouponUseCase: GetAppliedCouponUseCase,
    val subscribeOnEventsUseCase: SubscribeOnEventsUseCase,
    val getUnreadCountUseCase: GetUnreadCountUseCase,
    val audioRecorder: AudioRecorder,
    val showReviewUseCase: ShowReviewUseCase,
    val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase,
    val sendTypingUseCase: SendTypingUseCase
) : ViewModel() {

    // Pages loaded from the server, oldest first; their ids anchor the next page.
    val allMessages: MutableList<Message2> = arrayListOf()

    // The chat's stored messages as the repository emits them.
    val observedMessages: MutableList<Message2> = arrayListOf()

    // observedMessages and the outgoing ones not sent yet, oldest first, with a date item before
    // each day, as the list shows them: the rows' positions index it.
    val messages: MutableList<Message2> = arrayListOf()
    /**
     * A read-only view of messages, not a copy: it shows every rebuild of messages, and
     * messagesList publishes this same object.
     */
    val messageList: List<Message2> get() = messages

    /**
     * Set by onMessagesChanged to the number of 20-message pages allMessages fills, rounded up.
     */
    var pageCount = 0
    /**
     * While true, loadMore returns at once; it is set before loadMoreHistory or a replied-message
     * search starts.
     */
    var isLoadingMore = false
    var firstIndex = 0
    var lastReadIndex = -1
    /**
     * When true, the next insertDateSeparators asks the list to scroll to the end once and then
     * clears it.
     */
    var scrollToBottomPending = false
    /**
     * Read by loadMessagesUntil after the search; when set, the list is asked to scroll to that
     * message.
     */
    var scrollToMessageId: String? = null
    var hasPendingLoad = false
    var connectionState: ConnectionState? = null
    var unreadJob: Job? = null
    /**
     * stopRecording releases the recorder only while this is true, so a second stop does nothing.
     */
    var isRecording = false

    // The latest balance, and the service waiting for it to be bought.
    var audioSession: SessionCount? = null
    var pendingFile: IncomingServiceMessage? = null

    /**
     * Error texts from failed results, posted through postStringLiveData.
     */
    val errorMessage = MutableLiveData<Event<String>>()
    /**
     * The message the next outgoing one answers; sendMessage and onFileSelectedFromPicker read it
     * and set it back to null before sending.
     */
    val replyMessage = MutableLiveData<ReplyBase?>()
    val messagesList = MutableLiveData<Event<List<Message2>>>()
    /**
     * Turned off by loadChat once the chat load returns, whatever its result.
     */
    val loadingEvent = MutableLiveData<Event<Boolean>>()
    // The therapist is typing: shown on MSG_TYPED, hidden when their message arrives
    val typing = MutableLiveData<Event<Boolean>>()
    /**
     * True only while loadCall waits for the chat itself, not for its messages.
     */
    val pendingMessagesEvent = MutableLiveData<Event<Boolean>>()
    val scrollToEndEvent = MutableLiveData<Event<Unit>>()
    val hasNextSession = MutableLiveData<Event<Boolean>>()
    val nextSessionTime = MutableLiveData<Event<LocalDateTime>>()
    val refreshEvent = MutableLiveData<Event<Unit>>()
    val reloadEvent = MutableLiveData<Event<Unit>>()
    // The price of a service the balance does not cover (SendServiceJob): the price dialog opens
    val audioProgress = MutableLiveData<Event<Float?>>()
    val showSocketEvent = MutableLiveData<Event<Boolean>>()
    val paginationState = MutableLiveData<OpponentProfile>()
    val opponentStatus = MutableLiveData<OpponentStatus>()
    val chatSettings = MutableLiveData<Int>()
    val loadedCount = MutableLiveData<Int?>()
    val isBlockedEvent = MutableLiveData<Event<Boolean>>()
    val couponUiState = MutableLiveData<CouponState>()
    val timestamp = MutableLiveData<Event<LocalDateTime>>()
    /**
     * A plain value, not an Event, so a new observer reads the current one: true when the loaded
     * chat has a session.
     */
    val shouldHaveCall = MutableLiveData<Boolean>()
    val attachedFileState = MutableLiveData<Event<SocketState>>()
    val chatLimitStatus = MutableLiveData<ChatLimitStatus>()
    val unreadCount = MutableLiveData<Int>()
    val externalUnreadCount = MutableLiveData<Int>()

    // The screen's own jobs: the chat load, and the chat, socket and network follow-up.
    var chatJob: Job? = null
    /**
     * Holds the job of observeChat's own scope, so cancelling it stops all the followers that
     * observeChat launched.
     */
    var statusJob: Job? = null

    // Outgoing messages being sent, by their local id, so a send can be cancelled.
    val sendingJobs = HashMap<String, Job>()

    // The list rows the screen shows, saved as it scrolls.
    var firstVisiblePosition = 0
    /**
     * The offset of the first visible row's top; loadChat sends it with firstVisiblePosition so
     * the list returns to the same spot.
     */
    var firstVisibleTop = 0
    var lastVisiblePosition = 0

    var chatStartedFromDream = false

    // The service message whose action waits for the call to answer.
    var pendingActionMessage: IncomingServiceMessage? = null

    val inputMode = MutableLiveData<InputMode>()
    val scrollDateEvent = MutableLiveData<Event<LocalDate>>()
    val infoEvent = MutableLiveData<Event<String>>()
    val messageText = MutableLiveData<Event<String>>()
    val noticeEvent = MutableLiveData<Event<Int>>()
    val navigateBackEvent = MutableLiveData<Event<Unit>>()
    val fileExistsEvent = MutableLiveData<Event<Unit>>()
    val openFileEvent = MutableLiveData<Event<Pair<Uri, String>>>()
    val downloadFileEvent = MutableLiveData<Event<Pair<Uri, String>>>()
    val openImageEvent = MutableLiveData<Event<String>>()
    val openVideoEvent = MutableLiveData<Event<String>>()
    val openLinkEvent = MutableLiveData<Event<String>>()
    val playAudioEvent = MutableLiveData<Event<String>>()
    val pauseAudioEvent = MutableLiveData<Event<Unit>>()
    val stopAudioEvent = MutableLiveData<Event<Unit>>()
    val recordingErrorEvent = MutableLiveData<Event<Unit>>()
    val recordingTooShortEvent = MutableLiveData<Event<Unit>>()
    val highlightMessageEvent = MutableLiveData<Event<String>>()
    val scrollToMessageEvent = MutableLiveData<Event<String>>()
    val scrollToPositionEvent = MutableLiveData<Event<Pair<Int, Int>>>()
    val actionClickedEvent = MutableLiveData<Event<Pair<Action?, Int>>>()
    val bookingEvent = MutableLiveData<Event<OpponentProfile>>()
    val profileEvent = MutableLiveData<Event<String>>()
    val sessionRequestEvent = MutableLiveData<Event<Chat>>()
    val bookButtonTextEvent = MutableLiveData<Event<Boolean>>()
    /**
     * Plain values that updateSessionState sets together, so an observer that attaches later reads
     * the current session state.
     */
    val bookButtonVisible = MutableLiveData<Boolean>()
    val toolbarVisible = MutableLiveData<Boolean>()
    val sessionTimerVisible = MutableLiveData<Boolean>()
    val sessionActive = MutableLiveData<Boolean>()
    val sessionPaused = MutableLiveData<Boolean>()
    val sessionEnded = MutableLiveData<Boolean>()

    // The names the chat screen reads these under.
    val session: ChatSession get() = observeChatUseCase
    /**
     * These return the same instances as the constructor parameters, so either name reaches one
     * object.
     */
    val messageRepository: MessageUseCase get() = messagesUseCase
    val couponRepository: SetCouponVisibilityUseCase get() = setCouponVisibilityUseCase
    val messagesEvent get() = messagesList
    val getChatUseCase: ChatSession get() = observeChatUseCase
    val recordingFiles: RecordingSession get() = recordingSession
    /**
     * Reads recordingSession.fileManager on each access.
     */
    val storage: FileManager get() = recordingSession.fileManager
    val messageCount get() = loadedCount
    /**
     * page and isLoadingPage are pageCount and isLoadingMore under other names: writing one writes
     * the other.
     */
    var page: Int
        get() = pageCount
        set(value) { pageCount = value }
    var isLoadingPage: Boolean
        get() = isLoadingMore
        set(value) { isLoadingMore = value }

    /**
     * Shows the pending state while [call] loads the chat; a loaded chat then loads its messages.
     */
    suspend fun loadCall(call: suspend () -> Result<Chat>): Result<Chat> {
        pendingMessagesEvent.value = Event(true)
        val result = call()
        // On success the messages load in a separate coroutine, so loadCall returns without
        // waiting for them; on failure only an error that has a message text is shown.
        when (result) {
            is Result.Success -> viewModelScope.launch { getMessages(result.data) }
            is Result.Failure -> result.error.message?.let { postStringLiveData(it, errorMessage) }
        }
        // Cleared on both outcomes right after the chat call, before the launched message load
        // ends.
        pendingMessagesEvent.value = Event(false)
        return result
    }

    /**
     * Opens the chat: loads it, its messages and the next session, and follows it, the socket,
     * the network and the app's events until the view model is cleared.
     */
    fun start(chatUuid: String) {
        // Six separate coroutines that run side by side; viewModelScope cancels them all when the
        // view model is cleared.
        viewModelScope.launch { ChatOnStartLauncher(this@ChatViewModel, chatUuid).run() }
        viewModelScope.launch { ChatOnStartCollector(this@ChatViewModel, chatUuid).run() }
        viewModelScope.launch { SocketSubscriptionCollector(this@ChatViewModel).collect() }
        viewModelScope.launch { ConnectionStateSubscription(this@ChatViewModel).collect() }
        viewModelScope.launch { SubscribeNetworkJob(this@ChatViewModel).run() }
        viewModelScope.launch { SubscribeEventsJob(this@ChatViewModel).run() }
    }

    fun loadNextSession() {
        viewModelScope.launch {
            // Any failure reads as no next session; only a success sends the slot's start time.
            when (val result = getNextSessionUseCase()) {
                is Result.Success -> {
                    hasNextSession.value = Event(true)
                    nextSessionTime.value = Event(result.data.startDateTime)
                }
                is Result.Failure -> hasNextSession.value = Event(false)
            }
        }
    }

    fun loadMore() {
        val chat = observeChatUseCase.currentChat ?: return
        // Asks for an older page only when no page is loading and the last backward page came back
        // full.
        if (isLoadingMore || !getMessagesUseCase.hasMoreBefore) return
        // Set synchronously before the launch, so a second scroll callback arriving before the
        // load starts returns at the check above.
        isLoadingMore = true
        viewModelScope.launch { loadMoreHistory(chat) }
    }

    fun sendMessage(text: String) {
        val chat = observeChatUseCase.currentChat ?: return
        // The request takes the current reply, which is cleared at once so the next message
        // answers nothing.
        val outgoing = messagesUseCase.createRequest(text, replyMessage.value, chat.uuid)
        replyMessage.value = null
        // Listed before the network call so the row shows at once; a later upsert with the same
        // uuid or mid replaces this row instead of adding another.
        upsertMessage(outgoing)
        viewModelScope.launch { SendMessageJob(this@ChatViewModel, chat, outgoing).run() }
    }

    fun resendMessage(item: OutgoingMessage) {
        val chat = observeChatUseCase.currentChat ?: return
        // The same object is changed to SENDING and listed again, so its row leaves the error
        // state before the job runs.
        item.state = MessageState.SENDING
        upsertMessage(item)
        viewModelScope.launch { ResendMessageJob(item, this@ChatViewModel, chat).run() }
    }

    /**
     * Sends again every outgoing message the server has not taken yet.
     */
    fun resendNotStatusMessages() {
        // filter builds a new list first, so the upserts done by resendMessage can change
        // observedMessages while this loop runs; both SENDING and ERROR messages match.
        observedMessages.filter { it is OutgoingMessage && it.state != MessageState.SENT }
            .forEach { resendMessage(it as OutgoingMessage) }
    }

    /**
     * Lists the picked file as an outgoing message and sends it.
     */
    fun onFileSelectedFromPicker(uri: Uri) {
        val chat = observeChatUseCase.currentChat ?: return
        // The reply is taken and cleared before the coroutine starts, so a reply chosen while the
        // file message is being built is kept for the next message.
        val reply = replyMessage.value
        replyMessage.value = null
        viewModelScope.launch {
            when (val result = messagesUseCase.createFileMessage(uri, reply, chat.uuid)) {
                is Result.Success -> {
                    upsertMessage(result.data)
                    // The job runs inside this coroutine, so it starts only after the row is
                    // listed.
                    ResendMessageJob(result.data, this@ChatViewModel, chat).run()
                }
                is Result.Failure -> result.error.message?.let { postStringLiveData(it, errorMessage) }
            }
        }
    }

    /**
     * Makes the listed message at [position] the one the next message answers.
     */
    fun replyTo(position: Int) {
        // A position past the end of the list leaves the reply as it was.
        val meta = messageList.getOrNull(position)?.message ?: return
        // The author is the name, else the author uuid, else empty; the quoted text is the message
        // data, else the attachment's customName, else empty, so a file message with no text
        // quotes its customName.
        replyMessage.value = TextReplyMessage(meta.authorName ?: meta.authorUuid ?: "", meta.uuid, meta.data ?: meta.dataInfo?.customName.orEmpty())
    }

    fun stopRecording() {
        if (!isRecording) return
        isRecording = false
        // When recorder is already null, only the flag and the reference are reset.
        audioRecorder.recorder?.apply {
            // MediaRecorder.stop throws when nothing was recorded yet.
            try {
                stop()
            } catch (e: RuntimeException) {
                // The failure is reported as a recording too short, and release below still runs.
                recordingTooShortEvent.value = Event(Unit)
            }
            release()
        }
        audioRecorder.recorder = null
    }

    /**
     * Stops the recording and deletes its file.
     */
    fun discardRecording() {
        stopRecording()
        stopAudioEvent.value = Event(Unit)
        // The file is deleted only after stopRecording has stopped the recorder; the path is
        // cleared even when there was none.
        recordingSession.filePath?.let { File(it).delete() }
        recordingSession.filePath = null
    }

    fun sendTyping() {
        val chat = observeChatUseCase.currentChat ?: return
        viewModelScope.launch { SendTypingJob(this@ChatViewModel, chat).run() }
    }

    fun handleSendResult(result: Result<Message2>, outgoing: OutgoingMessage) {
        when (result) {
            // The server's copy takes the place of the one listed while it was sent
            is Result.Success -> upsertMessage(result.data)
            is Result.Failure -> {
                // The same object is marked ERROR and listed again, so its row shows the failure
                // and resendNotStatusMessages picks it up later.
                outgoing.state = MessageState.ERROR
                upsertMessage(outgoing)
                result.error.message?.let { postStringLiveData(it, errorMessage) }
            }
        }
    }

    /**
     * Replaces the listed message with the same uuid (or mid, before the server gave it a uuid),
     * or adds it at the end.
     */
    fun upsertMessage(message: Message2) {
        // A match needs a non-null key on the new message, so a message with neither uuid nor mid
        // is always added; a replaced one keeps its index, but the displayed order comes from
        // creationDate.
        val index = observedMessages.indexOfFirst {
            (message.message.uuid != null && it.message.uuid == message.message.uuid) ||
                (message.message.mid != null && it.message.mid == message.message.mid)
        }
        if (index == -1) observedMessages.add(message) else observedMessages[index] = message
        // Every upsert rebuilds the whole displayed list, so its cost grows with the length of the
        // chat.
        insertDateSeparators()
    }

    /**
     * The only place in this class that rebuilds messages and posts messagesList, so a change to
     * observedMessages reaches the screen only through a call to it.
     */
    fun insertDateSeparators() {
        // Outgoing messages the server has not taken yet stay listed when the stored ones reload
        val pending = messages.filter { item ->
            item is OutgoingMessage && item.state != MessageState.SENT && observedMessages.none { it.message.mid == item.message.mid }
        }
        // A voice message keeps its playback (playing, position) when the stored one is listed again
        val before = messages.filter { it.message.uuid != null }.associateBy { it.message.uuid }
        // Built apart and swapped in at the end, because pending and before are read from the old
        // list.
        val list = arrayListOf<Message2>()
        // Oldest first: the store lists a message again last when it is written again (a read mark)
        (observedMessages + pending).sortedBy { it.message.creationDate }.forEach { item ->
            val meta = item.message
            // Matched by uuid only, so a row without one starts with fresh playback state.
            when (val old = before[meta.uuid]) {
                is OutgoingAudioMessage -> if (item is OutgoingAudioMessage) {
                    item.isPlaying = old.isPlaying
                    item.currentPosition = old.currentPosition
                    item.seekbarEnabled = old.seekbarEnabled
                }
                is IncomingAudioMessage -> if (item is IncomingAudioMessage) {
                    item.isPlaying = old.isPlaying
                    item.currentPosition = old.currentPosition
                    item.seekbarEnabled = old.seekbarEnabled
                }
                else -> {}
            }
            val previous = list.lastOrNull()
            // Compares calendar days, not time gaps: a message at 23:59 and the next at 00:01 get
            // a date row between them, while a gap of three days still gets only one.
            if (previous == null || previous.message.creationDate.toLocalDate() != meta.creationDate.toLocalDate()) {
                // A date row is an OutgoingMessage2 of type SYS carrying only the day's creation
                // date, the chat uuid and the status, so it takes a position like any message.
                list.add(OutgoingMessage2().apply {
                    message = MessageMeta(meta.creationDate, null, null, MessageType.SYS, meta.chatUuid, null, null, null, meta.status)
                })
            }
            list.add(item)
        }
        messages.clear()
        messages.addAll(list)
        // Posts the live messages list itself, so the observer keeps seeing later rebuilds through
        // the same object.
        messagesList.value = Event(messageList)
        // The scroll waits for a rebuild, so the list already holds the new rows when it scrolls.
        if (scrollToBottomPending) {
            scrollToBottomPending = false
            scrollToEndEvent.value = Event(Unit)
        }
    }

    fun updateAppliedCoupon() {
        // The use case's coupon wins over the chat's own; with neither, the placeholder shows.
        val coupon = observeChatUseCase.coupon ?: observeChatUseCase.currentChat?.coupon
        // A coupon the user closed (hidden) shows collapsed, any other expanded
        couponUiState.value = if (coupon == null) PlaceholderState else if (coupon.hidden) CouponStateCollapsed(coupon) else CouponStateExpanded(coupon)
    }

    fun updateChatState(
        limitStatus: ChatLimitStatus,
        conversationStatus: ConversationStatus,
        blocked: Boolean,
        unread: Int,
        lastActivity: LocalDateTime
    ) {
        chatLimitStatus.value = limitStatus
        isBlockedEvent.value = Event(blocked)
        // Set directly, not wrapped in Event, so an observer attached later still reads the latest
        // count.
        unreadCount.value = unread
    }

    fun updateChatLimit(chatUuid: String, endDate: LocalDateTime) {
        // Updates for another chat are dropped; only the open chat's new end time reaches
        // timestamp.
        if (observeChatUseCase.currentChat?.uuid == chatUuid) timestamp.value = Event(endDate)
    }

    fun onSessionClosed(session: Session, chat: Chat) {
        // A CLOSED session blocks input and shows its expiration time; any other status unblocks
        // input and reloads the chat.
        if (session.status == ChatStatus.CLOSED) {
            timestamp.value = Event(session.expirationDate)
            isBlockedEvent.value = Event(true)
        } else {
            isBlockedEvent.value = Event(false)
            // The chat as the server has it now, with the session the screen's session actions use
            launchChatLoad()
        }
    }

    fun launchChatLoad() {
        val chat = observeChatUseCase.currentChat ?: return
        viewModelScope.launch { getChat(chat.uuid) }
    }

    fun chatChanged(chat: Chat) {
        // Messages reload in their own coroutine while the coupon state updates at once.
        viewModelScope.launch { getMessages(chat) }
        updateAppliedCoupon()
    }

    fun onMessageFromOtherChat(message: MessageMeta) {
        // A message from any other chat starts a recount, less this chat's unread count, which is
        // taken as 0 when no chat is open.
        getExternalUnreadCount(observeChatUseCase.currentChat?.unreadCount ?: 0)
    }

    /**
     * The unread count of the other chats: the total less this chat's own.
     */
    fun getExternalUnreadCount(chatUnreadCount: Int) {
        viewModelScope.launch {
            val result = getUnreadCountUseCase()
            // A null total counts as 0: a total of 5 with 2 unread here shows 3. A failed call
            // leaves the previous value.
            if (result is Result.Success) externalUnreadCount.value = (result.data ?: 0) - chatUnreadCount
        }
    }

    fun onCouponApplied() {
        viewModelScope.launch { checkAppliedCouponCoroutine() }
    }

    suspend fun sendService(message: IncomingServiceMessage) {
        // Stored before the job starts, so it is set however the job ends.
        pendingActionMessage = message
        SendServiceJob(message, this).run()
    }

    fun addReview(rating: Float, comment: String) {
        val chat = observeChatUseCase.currentChat ?: return
        // Calls the suspending addReview that takes the chat; this one only checks that a chat is
        // open.
        viewModelScope.launch { addReview(chat, rating, comment) }
    }

    fun repliedMessageClicked(replyToId: String) {
        val chat = observeChatUseCase.currentChat ?: return
        // Set first so that loadMore stays idle while the search pages back through history.
        isLoadingMore = true
        viewModelScope.launch { repliedMessageClicked(chat, replyToId, false) }
    }

    /**
     * Loads the chat and the next session; unsent messages go again once the chat is loaded.
     */
    suspend fun loadChat(chatUuid: String) {
        // The next-session request runs in its own coroutine, side by side with the chat load,
        // which is awaited.
        loadNextSession()
        val result = loadCall { observeChatUseCase.getChat(chatUuid) }
        if (result is Result.Success) {
            // Runs only after a successful load, since resendMessage does nothing while there is
            // no current chat.
            resendNotStatusMessages()
            shouldHaveCall.value = result.data.session != null
            // Back on the screen, the list returns to the row it was left at.
            if (firstVisiblePosition > 0) scrollToPositionEvent.value = Event(Pair(firstVisiblePosition, firstVisibleTop))
        }
        // Loading ends on both outcomes.
        loadingEvent.value = Event(false)
    }

    /**
     * Follows the chat, the socket, the network and the app's events until [statusJob] is cancelled.
     */
    suspend fun observeChat(chatUuid: String) = coroutineScope {
        // The scope's job is saved before the children launch; the call suspends until all five
        // children end, keeping the caller's coroutine busy meanwhile.
        statusJob = coroutineContext.job
        launch { ChatOnStartCollector(this@ChatViewModel, chatUuid).run() }
        launch { SocketSubscriptionCollector(this@ChatViewModel).collect() }
        launch { ConnectionStateSubscription(this@ChatViewModel).collect() }
        launch { SubscribeNetworkJob(this@ChatViewModel).run() }
        launch { SubscribeEventsJob(this@ChatViewModel).run() }
    }

    /**
     * Shows the list again with the pages loaded so far.
     */
    fun showNextPage() {
        insertDateSeparators()
    }

    suspend fun loadPreviousPage(chat: Chat) = loadMoreHistory(chat)

    /**
     * Loads older pages until the replied message is among them, then asks the list to scroll to it.
     */
    suspend fun loadMessagesUntil(chat: Chat, isLoaded: Boolean, uuid: String) {
        repliedMessageClicked(chat, uuid, isLoaded)
        // The scroll is asked for only when the search left a target in scrollToMessageId.
        scrollToMessageId?.let { scrollToMessageEvent.value = Event(it) }
    }

    /**
     * Marks the newest shown message read while the chat has unread messages.
     */
    fun onVisibleRangeChanged(firstVisible: Int, lastVisible: Int) {
        val chat = observeChatUseCase.currentChat ?: return
        if (chat.unreadCount == 0) return
        // Only the last visible row counts; a row without a uuid, or a position past the list,
        // sends nothing.
        val uuid = messageList.getOrNull(lastVisible)?.message?.uuid ?: return
        viewModelScope.launch { readMessageUseCase(chat.uuid, uuid) }
    }

    /**
     * The chosen message is the one the next message answers.
     */
    fun selectMessage(position: Int) = replyTo(position)

    fun replyToMessage(position: Int) = replyTo(position)

    fun updateMessage(message: Message2) = upsertMessage(message)

    fun onMessagesChanged() {
        // Pages of 20 rounded up: 0 messages give 0, 20 give 1, 21 give 2.
        pageCount = kotlin.math.ceil(allMessages.size / 20.0).toInt()
    }

    suspend fun sendMessage(chat: Chat, outgoing: OutgoingMessage) {
        // The job is awaited, and the entry under this mid leaves sendingJobs once it returns.
        SendMessageJob(this, chat, outgoing).run()
        outgoing.message.mid?.let { sendingJobs.remove(it) }
    }

    suspend fun resendMessage(message: OutgoingMessage, chat: Chat) = ResendMessageJob(message, this, chat).run()

    suspend fun sendTyping(chat: Chat) = SendTypingJob(this, chat).run()

    /**
     * Opens booking with the chat's therapist.
     */
    fun bookSession() {
        val chat = observeChatUseCase.currentChat ?: return
        bookingEvent.value = Event(chat.opponentProfile)
    }

    /**
     * Asks for a session in this chat: the slot sheet where the chat has one, booking otherwise.
     */
    fun startSession() {
        val chat = observeChatUseCase.currentChat ?: return
        if (chat.session != null) sessionRequestEvent.value = Event(chat) else bookSession()
    }

    // The chat whose session the call button follows (a later load may still bring an older copy)
    private var sessionChat: Chat? = null

    fun startCall() {
        // Uses the chat last passed to updateSessionState, so it does nothing until that has run
        // once.
        val chat = sessionChat ?: return
        if (chat.session != null) sessionRequestEvent.value = Event(chat)
    }

    fun openTherapistProfile(uuid: String, name: String?, title: String?, rating: Float?, avatarUrl: String?) {
        profileEvent.value = Event(uuid)
    }

    fun checkChatAvailability() = launchChatLoad()

    /**
     * The session's state as the screen shows it: input, timer, booking button and status.
     */
    fun updateSessionState(chat: Chat) {
        val status = chat.session?.status
        // Checked in order: blocked or CLOSED wins over ACTIVE, and ACTIVE wins over a GLOBAL
        // limit, so a blocked chat with an active session gets CLOSED input.
        inputMode.value = when {
            chat.blocked || status == ChatStatus.CLOSED -> InputMode.CLOSED
            status == ChatStatus.ACTIVE -> InputMode.TIMED
            chat.chatLimitType == ChatLimitStatus.GLOBAL -> InputMode.LIMITED
            else -> InputMode.UNLIMITED
        }
        sessionActive.value = status == ChatStatus.ACTIVE
        // OPENED counts as paused; a chat without a session has all three flags false.
        sessionPaused.value = status == ChatStatus.OPENED
        sessionEnded.value = status == ChatStatus.CLOSED
        sessionTimerVisible.value = status == ChatStatus.ACTIVE
        bookButtonVisible.value = status != ChatStatus.ACTIVE
        // The started session's countdown label shows while it runs, counting down to its stop
        bookButtonTextEvent.value = Event(status == ChatStatus.ACTIVE)
        // Runs only with ACTIVE status, which needs a session, so the !! here always finds one.
        if (status == ChatStatus.ACTIVE) timestamp.value = Event(chat.session!!.expirationDate)
        shouldHaveCall.value = chat.session != null
        // Kept for startCall.
        sessionChat = chat
        toolbarVisible.value = !chat.hidden
    }

    // The name the reply preview's click reads the reply under.
    val pendingFileMessage get() = replyMessage
    // The voice recording controls the screen shows
    val recordingStateEvent = MutableLiveData<Event<AudioState>>()
}
