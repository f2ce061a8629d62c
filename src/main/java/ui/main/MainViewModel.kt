/*
 * Acts as the app's main-screen hub: it turns network, profile, billing, socket and in-app event
 * streams, plus incoming pushes and deep links, into LiveData outputs that screens observe. The
 * init block starts five long-lived collectors in viewModelScope, and each one writes only to its
 * own outputs. Deep links from every source end in handleDeeplink, which parses the text once and
 * posts exactly one routed event. Helper actions and lambdas receive this view model and run in
 * its scope, so they can reach its internal and public dependencies. The pushMessage field is
 * filled from outside and consumed by processLaunchData.
 */
package ui.main

import android.net.Uri
import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.model.Session as ChatSessionEvent
import app.chat.model.ChatStatus
import app.chat.model.SessionType
import app.chat2.AuthorType
import app.chat2.CouponMessage as CouponPurchaseEvent
import app.chat2.OutgoingMessage
import app.chat2.Message2 as PurchaseEvent
import app.di.Result
import app.billing.event.EmptyEvent as PurchasesCanceled
import app.billing.event.PurchaseErrorEvent as PurchasesError
import app.billing.event.PurchasesUpdatedEvent as PurchasesUpdated
import app.billing.event.ConsumeFinishedEvent as PurchasesVerifying
import app.event.BackPressedEvent
import app.event.CouponAppliedEvent
import app.event.DreamVisualizedEvent
import app.event.ReadingClosedEvent
import app.event.SessionBookedEvent
import app.event.ShareTappedEvent
import app.util.Event
import app.media.Episode
import app.model.ProfileSign
import app.model.ProfileStatus
import app.model.UserProfile
import app.model.UserStatusEvent
import app.purchases.PaymentState as PurchaseStatus
import push.NotificationType
import push.PushMessage
import push.PushNotificationPayload
import socket.SocketEvent
import app.profile.usecases.GetSupportUnreadCountUseCase
import app.profile.usecases.LogoutUseCase
import app.profile.usecases.SupportLanguageUseCase
import app.profile.usecases.SendPushClickedUseCase
import app.profile.usecases.SendPushTokenUseCase
import app.profile.usecases.SendSupportIdUseCase
import app.profile.usecases.SendVersionUseCase
import app.profile.usecases.SubscribeOnProfileUseCase
import app.profile.usecases.TrackProfileUseCase
import app.resend.ConnectBillingUseCase
import app.resend.ListenToBillingEventsUseCase
import app.resend.LogBillingErrorUseCase
import app.resend.PurchaseUseCase
import app.resend.ResendPurchasesUseCase
import app.resend.SavePurchaseDiscountUseCase
import app.chat3.GetChatsUseCase
import discounts.ApplyCouponUseCase
import discounts.GetCouponsUseCase
import discounts.SetCouponVisibilityUseCase
import app.usecase.GetDreamUseCase
import app.tvshows.usecase.GetEpisodeContinuation
import app.tvshows.usecase.GetEpisodeUseCase
import events.SendEventUseCase
import events.SubscribeOnEventsUseCase
import network.CheckNetworkUseCase
import profile.GetCachedProfileUseCase
import profile.GetProfileUseCase
import profile.UpdateCachedProfileUseCase
import calendar.GetActiveSessionUseCase
import calendar.SaveTimezoneUseCase
import socket.ListenToSocketUseCase
import socket.ReconnectSocketUseCase
import com.android.billingclient.api.BillingClient
import deeplink.CategoryDeeplink
import deeplink.ChatDeeplink
import deeplink.CouponDeeplink
import deeplink.DiscountPurchaseDeeplink
import deeplink.DreamDeeplink
import deeplink.DreamWidgetDeeplink
import deeplink.EpisodeDeeplink
import deeplink.DeeplinkProfileRepository
import deeplink.HomeScreenDeeplink
import deeplink.HoroscopeDeeplink
import deeplink.ParseDeeplinkUseCase
import deeplink.ProfileDeeplink
import deeplink.PurchaseDeeplink
import deeplink.ProfileRepositoryHolder
import deeplink.SendDeeplinkDataUseCase
import deeplink.SupportDeeplink
import deeplink.TvShowDeeplink
import deeplink.VideoDeeplink
import deeplink.WebDeeplink
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import network.ConnectionState

/**
 * Constructor properties marked internal or left public can be reached by the helper objects that
 * are handed this view model, such as SendPurchaseLambda, HandleDeeplinkLambda and the Action
 * classes launched below; private ones are used only inside this class.
 */
class MainViewModel(
    internal val getProfileUseCase: GetProfileUseCase,
    private val logoutUseCase: LogoutUseCase,
    private val subscribeOnProfileUseCase: SubscribeOnProfileUseCase,
    internal val trackProfileUseCase: TrackProfileUseCase,
    private val connectBillingUseCase: ConnectBillingUseCase,
    private val listenToBillingEventsUseCase: ListenToBillingEventsUseCase,
    internal val sendPushTokenUseCase: SendPushTokenUseCase,
    internal val purchaseUseCase: PurchaseUseCase,
    private val checkNetworkUseCase: CheckNetworkUseCase,
    private val listenToSocketUseCase: ListenToSocketUseCase,
    internal val saveTimezoneUseCase: SaveTimezoneUseCase,
    internal val sendVersionUseCase: SendVersionUseCase,
    private val subscribeOnEventsUseCase: SubscribeOnEventsUseCase,
    private val sendEventUseCase: SendEventUseCase,
    private val parseDeeplinkUseCase: ParseDeeplinkUseCase,
    private val savePurchaseDiscountUseCase: SavePurchaseDiscountUseCase,
    internal val resendPurchasesUseCase: ResendPurchasesUseCase,
    private val supportLanguageUseCase: SupportLanguageUseCase,
    private val logBillingErrorUseCase: LogBillingErrorUseCase,
    private val getSupportUnreadCountUseCase: GetSupportUnreadCountUseCase,
    internal val sendSupportIdUseCase: SendSupportIdUseCase,
    internal val sendDeeplinkDataUseCase: SendDeeplinkDataUseCase,
    internal val profileRepositoryHolder: ProfileRepositoryHolder,
    internal val deeplinkProfileRepository: DeeplinkProfileRepository,
    internal val getCachedProfileUseCase: GetCachedProfileUseCase,
    private val updateCachedProfileUseCase: UpdateCachedProfileUseCase,
    private val reconnectSocketUseCase: ReconnectSocketUseCase,
    internal val applyCouponUseCase: ApplyCouponUseCase,
    private val setCouponVisibilityUseCase: SetCouponVisibilityUseCase,
    private val getCouponsUseCase: GetCouponsUseCase,
    internal val sendPushClickedUseCase: SendPushClickedUseCase,
    internal val getActiveSessionUseCase: GetActiveSessionUseCase,
    val getDreamUseCase: GetDreamUseCase,
    val getEpisodeUseCase: GetEpisodeUseCase,
    internal val getChatsUseCase: GetChatsUseCase,
) : ViewModel() {
    // Each one-shot output is posted as an Event, while connectionState and supportUnreadCount
    // hold plain state. All of them are written with .value, which LiveData allows only on the
    // main thread, and viewModelScope runs its coroutines on the main dispatcher.
    val dialogEvents = MutableLiveData<Event<Unit>>()
    val navigationEvents = MutableLiveData<Event<StartScreen>>()
    val errorMessages = MutableLiveData<Event<String>>()
    val connectionState = MutableLiveData<ConnectionState>()
    val openChatEvents = MutableLiveData<Event<String>>()
    val logoutEvents = MutableLiveData<Event<Unit>>()
    val chatEvents = MutableLiveData<Event<Unit>>()
    val deeplinkEvents = MutableLiveData<Event<Unit>>()
    val discountEvents = MutableLiveData<Event<Unit>>()
    val purchaseStatus = MutableLiveData<Event<PurchaseStatus>>()
    val supportUnreadCount = MutableLiveData<Int>()
    val webLinkEvents = MutableLiveData<Event<String>>()
    val externalLinkEvents = MutableLiveData<Event<String?>>()
    val helpLinkEvents = MutableLiveData<Event<String>>()
    val purchaseEvents = MutableLiveData<Event<PurchaseEvent>>()
    val notificationEvents = MutableLiveData<Event<String>>()
    val couponEvents = MutableLiveData<Event<String>>()
    val tabEvents = MutableLiveData<Event<Int>>()
    val couponDialogEvents = MutableLiveData<Event<Pair<PushNotificationPayload?, Boolean>>>()
    val langEvents = MutableLiveData<Event<Unit>>()
    val settingsEvents = MutableLiveData<Event<Unit>>()
    val badgeEvents = MutableLiveData<Event<Int>>()
    val profileEvents = MutableLiveData<Event<Episode>>()
    val chatListEvents = MutableLiveData<Event<ProfileSign?>>()
    val reviewEvents = MutableLiveData<Event<Unit>>()
    // Posted by a screen each time it starts.
    val screenStartedEvent = MutableLiveData<Event<Unit>>()
    /**
     * The purchase status under the name the screens that sell a product observe.
     */
    val paymentResultEvent: MutableLiveData<Event<PurchaseStatus>>
        get() = purchaseStatus

    // Set by the caller before processLaunchData runs; processLaunchData reads it and then sets it
    // back to null.
    var pushMessage: PushMessage? = null
    var startScreen: StartScreen? = null

    init {
        // слушаем состояние подключения к интернету и если пришли обратно в онлайн
        // то переподключаем сокет
        viewModelScope.launch {
            // The stored state is read before it is overwritten, so each emission is compared with
            // the one before it. For example, Disconnected followed by Connected(true) triggers a
            // reconnect, Connected(false) does not, and the very first emission never does because
            // the stored value is still null.
            checkNetworkUseCase().collect { state ->
                if (connectionState.value == ConnectionState.Disconnected &&
                    state == ConnectionState.Connected(true)) {
                    reconnectSocketUseCase()
                }
                // Stored only after the check, so the next emission is compared against this
                // state.
                connectionState.value = state
            }
        }
        // отслеживаем изменение статуса профиля
        viewModelScope.launch {
            // Only UserProfile emissions whose status is outside the four listed values are
            // tracked; any other emission is ignored.
            subscribeOnProfileUseCase().collect { profile ->
                if (profile is UserProfile && profile.status !in listOf(
                        ProfileStatus.UNKNOWN,
                        ProfileStatus.EMPTY,
                        ProfileStatus.BANNED,
                        ProfileStatus.DELETED
                    )) {
                    trackProfileUseCase(profile)
                }
            }
        }
        // слушаем результаты покупок
        viewModelScope.launch {
            // Runs in the same coroutine before the collector starts, so billing events are
            // listened to only after this call returns.
            connectBillingUseCase()
            listenToBillingEventsUseCase().collect { event ->
                when (event) {
                    // Matched by equality, so PurchasesCanceled is used as a single object rather
                    // than checked by type.
                    PurchasesCanceled -> {
                        purchaseStatus.value =
                            Event(PurchaseStatus.CANCELED)
                    }
                    is PurchasesError -> {
                        // Only the message text depends on the response code, and it goes only to
                        // the log. Screens always receive STORE_ERROR. Any code not listed here,
                        // for instance USER_CANCELED or OK, is logged as "Unknown error".
                        val message = when (event.errorCode) {
                            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ->
                                "The service is currently unavailable."
                            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->
                                "Billing API version is not supported for the type requested."
                            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE ->
                                "Requested product is not available for purchase."
                            BillingClient.BillingResponseCode.DEVELOPER_ERROR ->
                                "Invalid arguments provided to the API."
                            BillingClient.BillingResponseCode.ERROR ->
                                "Fatal error during the API action."
                            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ->
                                "Failure to purchase since item is already owned."
                            BillingClient.BillingResponseCode.ITEM_NOT_OWNED ->
                                "Failure to consume since item is not owned."
                            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED ->
                                "Requested feature is not supported by Play Store on the current device."
                            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ->
                                "Play Store service is not connected now - potentially transient state."
                            BillingClient.BillingResponseCode.NETWORK_ERROR ->
                                "A network error occurred during the operation."
                            else -> "Unknown error"
                        }
                        logBillingErrorUseCase(message)
                        purchaseStatus.value = Event(PurchaseStatus.STORE_ERROR)
                    }
                    is PurchasesUpdated -> {
                        // An empty purchase list posts no CONSUMING status but is still passed to
                        // purchaseUseCase.
                        if (event.purchases.isNotEmpty()) {
                            purchaseStatus.value = Event(PurchaseStatus.CONSUMING)
                        }
                        purchaseUseCase.invoke(event.purchases)
                    }
                    is PurchasesVerifying -> {
                        // VERIFYING is posted before the send coroutine is launched, so observers
                        // see it before any result that coroutine posts.
                        purchaseStatus.value = Event(PurchaseStatus.VERIFYING)
                        // The consumed purchase is sent in its own coroutine so the billing
                        // collector keeps receiving events while the server verifies it.
                        viewModelScope.launch {
                            SendPurchaseLambda(this@MainViewModel, event.token).invoke(this)
                        }
                    }
                }
                sendEventUseCase(ShareTappedEvent)
            }
        }
        // слушаем сообщения сокета
        viewModelScope.launch {
            // handleSessionEvent suspends, so socket events are handled one at a time and the next
            // one waits until the current one returns.
            listenToSocketUseCase().collect { event->
                handleSessionEvent(event)
            }
        }
        // слушаем ивенты
        viewModelScope.launch {
            subscribeOnEventsUseCase().collect { event ->
                when (event) {
                    // Closing a reading only signals chatEvents; nothing else is done here.
                    ReadingClosedEvent -> {
                        chatEvents.value = Event(Unit)
                    }
                    BackPressedEvent -> {
                        // The settings are read through deeplinkProfileRepository but cleared
                        // through profileRepositoryHolder. When getSettings() returns null,
                        // neither the handler nor the clear runs. When settings exist,
                        // cacheSettings(null) is called right after the handler is launched, in
                        // the same step.
                        deeplinkProfileRepository.userProfileRepository.getSettings()?.let { data ->
                            val deeplink = data.dlUrl
                            viewModelScope.launch {
                                HandleDeeplinkLambda(this@MainViewModel, deeplink).invoke(this)
                            }
                            profileRepositoryHolder.userProfileRepository.cacheSettings(null)
                        }
                    }
                    is SessionBookedEvent -> {
                        // The booked expert's uuid goes to couponEvents, which is also exposed as
                        // eventLiveData.
                        couponEvents.value = Event(event.expertUuid)
                    } is DreamVisualizedEvent -> {
                        val dreamId = event.dreamId
                        viewModelScope.launch {
                            // The dream is fetched, and the returned value is not used here.
                            getDreamUseCase.getDream(dreamId)
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    // Socket events of any type not listed below pass through with no effect.
    private suspend fun handleSessionEvent(event: SocketEvent) {
        when (event) {
            is UserStatusEvent -> {
                // The new status is written into the cached profile only when the cache read
                // succeeds. The logout check below runs either way, so a BANNED or DELETED status
                // logs the user out even when nothing is cached.
                val cached = getCachedProfileUseCase.getProfile()
                if (cached is Result.Success) {
                    updateCachedProfileUseCase.updateCachedProfile(cached.data.copy(status = event.status))
                }
                if (event.status == ProfileStatus.BANNED || event.status == ProfileStatus.DELETED) {
                    logout()
                }
            }
            is PurchaseEvent -> {
                // A coupon message reports CouponAppliedEvent before the notification check, even
                // for outgoing or already-read messages.
                if (event is CouponPurchaseEvent) {
                    sendEventUseCase(CouponAppliedEvent(event.coupon))
                }
                val message = event.message
                // A notification is shown only for a message that is not OutgoingMessage, whose
                // status is AuthorType.REGULAR and which is unread. Failing any one of these shows
                // nothing.
                if (event !is OutgoingMessage && message.status == AuthorType.REGULAR && !message.read) {
                    viewModelScope.launch {
                        // Posted from a new coroutine, once the cached chats are read, so after
                        // handleSessionEvent returns.
                        ShowMessageNotificationLambda(this@MainViewModel, event).invoke(this)
                    }
                }
            }
            is ChatSessionEvent -> {
                // Only an OPENED session of type PAID opens the coupon dialog, with no push
                // payload and false as its flag.
                if (event.status == ChatStatus.OPENED && event.chatType == SessionType.PAID) {
                    couponDialogEvents.value = Event(Pair(null, false))
                }
            }
        }
    }

    // The profile status decides whether a push deep link is followed. THERAPY follows every link.
    // BOT_NEW and BOT_CHOOSE_THERAPIST follow a link only when parseDeeplinkUseCase does not call
    // it a purchase link. Null or any other status follows none. The chat-opening and message-id
    // steps do not depend on status.
    internal fun processLaunchData(status: ProfileStatus?) {
        pushMessage?.let {
            val params = it.data
            if (it.type == NotificationType.OPEN_ACTIVE_CHAT) {
                // The chat uuid is read from the push data map under CHAT_UUID.
                openChatEvents.value = Event(params["CHAT_UUID"] as String)
            }
            params["deeplink"]?.let { deeplink ->
                // в статусах бота диплинки, требующие терапии, не обрабатываем
                val needHandle = when (status) {
                    ProfileStatus.THERAPY -> true
                    ProfileStatus.BOT_NEW, ProfileStatus.BOT_CHOOSE_THERAPIST ->
                        !parseDeeplinkUseCase.isPurchaseLink(deeplink)
                    else -> false
                }
                if (needHandle) {
                    viewModelScope.launch {
                        HandleDeeplinkLambda(this@MainViewModel, deeplink).invoke(this)
                    }
                    profileRepositoryHolder.userProfileRepository.cacheSettings(null)
                }
            }
            // The push's message id, when present, is reported as clicked in its own coroutine,
            // whatever the profile status.
            params["google.message_id"]?.let { messageId ->
                viewModelScope.launch {
                    sendPushClickedUseCase.sendPushClicked(messageId)
                }
            }
        }
        // Cleared after every call, whether or not a message was present, so a second call does
        // nothing until pushMessage is set again.
        pushMessage = null
    }

    internal suspend fun checkSupportUnreadAfterDelay() {
        // Below API 26 (Build.VERSION_CODES.O) the count is read after a 2000 ms pause; on API 26
        // and above it is read at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) delay(2000)
        checkSupportUnread()
    }

    internal suspend fun logout() {
        // On success the app is sent to onboarding. On failure an error is posted only when the
        // exception has a message; otherwise nothing is shown.
        when (val result = logoutUseCase.logout()) {
            is Result.Success -> {
                navigationEvents.value = Event(StartScreen.ONBOARDING)
            }
            is Result.Failure -> {
                result.exception.message?.let { errorMessages.value = Event(it) }
            }
        }
    }

    internal suspend fun applyCoupon(couponCode: String) {
        // Any result other than Success counts as having no coupons, and then the method does
        // nothing.
        val coupons = when (val c = getCouponsUseCase()) {
            is Result.Success -> c.data
            else -> null
        }
        // If several coupons share the code, the first in list order is used.
        val coupon = coupons?.find { it.code == couponCode }
        if (coupon != null) {
            setCouponVisibilityUseCase(coupon)
            sendEventUseCase(CouponAppliedEvent(coupon))
            val discountUrl = coupon.data.deeplink
            // A link whose host is "coupon" is not passed to handleDeeplink, so it is not
            // dispatched again as a coupon link. A string without a scheme parses to a null host
            // and is therefore handled.
            if (Uri.parse(discountUrl).host != "coupon") {
                handleDeeplink(discountUrl)
            }
        }
    }

    suspend fun checkSupportUnread() {
        // A failed request leaves the previous count in place.
        val result = getSupportUnreadCountUseCase()
        if (result is Result.Success) {
            supportUnreadCount.value = result.data
        }
    }

    // For any link that parses, deeplinkEvents fires first, and then exactly one type-specific
    // branch runs. Text that does not parse posts nothing at all.
    fun handleDeeplink(text: String) {
        val deeplink = parseDeeplinkUseCase(text)
        if (deeplink != null) {
            deeplinkEvents.value = Event(Unit)
        }
        when (deeplink) {
            is DiscountPurchaseDeeplink -> {
                // The discount is saved before discountEvents fires, so observers that react to
                // the event can read it.
                savePurchaseDiscountUseCase(deeplink)
                discountEvents.value = Event(Unit)
            }
            is PurchaseDeeplink -> {
                discountEvents.value = Event(Unit)
            }
            is WebDeeplink -> {
                webLinkEvents.value = Event(deeplink.url)
            }
            is CategoryDeeplink -> {
                externalLinkEvents.value = Event(deeplink.id)
            }
            is ProfileDeeplink -> {
                helpLinkEvents.value = Event(deeplink.uuid)
            }
            is ChatDeeplink -> {
                openChatEvents.value = Event(deeplink.uuid)
            }
            is CouponDeeplink -> {
                val code = deeplink.code
                // Applying a coupon is a server call, so it runs in a coroutine; events fire
                // later, not inside this call.
                viewModelScope.launch {
                    ApplyCouponAction(this@MainViewModel, code).run()
                }
            }
            is DreamDeeplink -> {
                tabEvents.value = Event(deeplink.id)
            }
            is EpisodeDeeplink -> {
                // The episode is loaded in a coroutine, and profileEvents is posted only on
                // Success; a failure posts nothing.
                val episodeId = deeplink.episodeId
                viewModelScope.launch {
                    val result = GetEpisodeContinuation(getEpisodeUseCase, episodeId)()
                    if (result is Result.Success) {
                        profileEvents.value = Event(result.data)
                    }
                }
            }
            HomeScreenDeeplink -> {
                langEvents.value = Event(Unit)
            }
            HoroscopeDeeplink -> {
                viewModelScope.launch {
                    // The zodiac comes from the cached profile. Without a successful cache read,
                    // no event is posted.
                    val result = getCachedProfileUseCase.getProfile()
                    if (result is Result.Success) {
                        chatListEvents.value = Event(result.data.zodiac)
                    }
                }
            }
            is SupportDeeplink -> {
                // Runs synchronously and posts to none of this view model's LiveData.
                supportLanguageUseCase()
            }
            is TvShowDeeplink -> {
                badgeEvents.value = Event(deeplink.showId)
            }
            VideoDeeplink -> {
                settingsEvents.value = Event(Unit)
            }
            DreamWidgetDeeplink -> {
                reviewEvents.value = Event(Unit)
            }
            null -> {
                // do nothing
            }
        }
    }

    // Checks the profile at the first start and opens the screen its status calls for.
    fun onFirstStart() {
        viewModelScope.launch { CheckProfileAction(this@MainViewModel).run() }
    }

    // Back from the background: syncs the device data again and checks the profile.
    fun dailyUpdate() {
        // OnRestartLambda is passed directly as the coroutine block, so it must be a suspend
        // function with CoroutineScope as its receiver.
        viewModelScope.launch(block = OnRestartLambda(this))
    }

    // A new intent for the running app: its saved push is handled with the cached status.
    fun onIntentReceived() {
        viewModelScope.launch { CheckLaunchDataAction(this@MainViewModel).run() }
    }

    fun onPushReceived(pushMessage: PushMessage) {
        // The push is handled inside a coroutine, so this method returns before
        // CheckActiveSessionAction does any work.
        viewModelScope.launch { CheckActiveSessionAction(this@MainViewModel, pushMessage).run() }
    }

    fun openDeepLink(foreground: Boolean, deeplink: Uri) {
        // The foreground flag and the Uri are passed to SendDeeplinkDataLambda, which runs as the
        // coroutine block itself.
        viewModelScope.launch(block = SendDeeplinkDataLambda(foreground, deeplink, this))
    }

    fun refreshMessageCount() {
        // The refresh runs in its own coroutine, so supportUnreadCount changes after this method
        // returns.
        viewModelScope.launch(block = SupportUnreadChangedLambda(this))
    }

    // Where a purchase stands, as the chat screen reads it.
    val callState get() = purchaseStatus
    // The therapist list reads the booked therapist's uuid under this name.
    val eventLiveData get() = couponEvents
}
