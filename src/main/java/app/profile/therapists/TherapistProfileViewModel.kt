/*
 * Drives a therapist profile screen. fetchProfile loads the therapist's profile and pushes each
 * field into LiveData that the screen observes; in CHOOSE mode it first loads the user's profile,
 * the chat list and a questionnaire category, and loadReviews pages the reviews. Construction
 * starts three coroutines: one handles socket pushes of chats and balances, one reads the starting
 * balance, and one refreshes the coupon on a coupon-applied event. Socket pushes and the choose
 * paths share chatId, currentBalance, isFirstChat and selectedCategory. therapistUuid and mode
 * must be set before fetchProfile runs or any push arrives, and selectedCategory is filled only by
 * fetchProfile.
 */
package app.profile.therapists

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsEventFactory
import app.booking.SessionCount
import app.chat.model.Chat
import app.chat.model.OnlineStatus
import app.chat.model.OpponentProfile
import app.chat3.BlockChatUseCase
import app.chat3.DeleteChatUseCase
import app.chat3.GetChatsUseCase
import app.coupon.Coupon
import discounts.GetAppliedCouponUseCase
import discounts.SetCouponVisibilityUseCase
import app.di.Result
import app.event.BackPressedEvent
import app.event.CouponAppliedEvent
import events.SendEventUseCase
import events.SubscribeOnEventsUseCase
import events.TrackAnalyticsEventUseCase
import app.extensions.postValue
import app.model.BalanceType as TimeUnit
import app.model.UserProfile
import app.profile.usecases.ChooseTherapistUseCase
import app.profile.usecases.GetCategoriesUseCase
import app.profile.usecases.GetReviewsUseCase
import app.profile.usecases.GetTherapistProfileUseCase
import app.profile.usecases.IncrementProfileViewsUseCase
import app.profile.usecases.SelectCategoryAndChooseTherapistUseCase
import app.questionnaire.QuestionBlockRequest
import app.questionnaire.UpdateQuestionnaireRequest
import app.resend.GetBalanceUseCase
import socket.ListenToSocketUseCase
import profile.GetProfileUseCase
import app.util.Event
import deeplink.DeeplinkProfileRepository
import therapist.Review
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Four dependencies are public vals (chats, coupon visibility, block and delete); the rest are
 * private.
 */
class TherapistProfileViewModel(
    private val getTherapistProfileUseCase: GetTherapistProfileUseCase,
    private val getReviewsUseCase: GetReviewsUseCase,
    private val getProfileUseCase: GetProfileUseCase,
    val getChatsUseCase: GetChatsUseCase,
    private val getCategoriesUseCase: GetCategoriesUseCase,
    private val selectCategoryAndChooseTherapistUseCase: SelectCategoryAndChooseTherapistUseCase,
    private val chooseTherapistUseCase: ChooseTherapistUseCase,
    private val listenToSocketUseCase: ListenToSocketUseCase,
    private val deeplinkProfileRepository: DeeplinkProfileRepository,
    private val sendEventUseCase: SendEventUseCase,
    private val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase,
    val setCouponVisibilityUseCase: SetCouponVisibilityUseCase,
    private val balanceUseCase: GetBalanceUseCase,
    private val subscribeOnEventsUseCase: SubscribeOnEventsUseCase,
    private val getAppliedCouponUseCase: GetAppliedCouponUseCase,
    private val incrementProfileViewsUseCase: IncrementProfileViewsUseCase,
    val blockChatUseCase: BlockChatUseCase,
    val deleteChatUseCase: DeleteChatUseCase,
) : ViewModel() {
    /**
     * Zero-based index of the next review page; fetchProfile resets it to 0 when the therapist has
     * reviews.
     */
    private var page = 0
    /**
     * Set while a review page is being fetched, so a second loadReviews call returns without
     * requesting anything.
     */
    private var isLoading = false
    var profileInfo: UserProfile? = null
    var isTrial = false
    var isFirstChat = false
    /**
     * Built by fetchProfile from the questionnaire's first answer. While null, both choose paths
     * report "Category fail".
     */
    private var selectedCategory: UpdateQuestionnaireRequest? = null
    /**
     * Set from a chat push in CHOOSE mode. While it is null, a balance top-up chooses the
     * therapist and openChatIfAllowed does nothing.
     */
    private var chatId: String? = null
    /**
     * Filled by getBalance or by the first balance push, whichever comes first. The push handler
     * checks isInitialized before comparing against it.
     */
    private lateinit var currentBalance: SessionCount
    var chat: Chat? = null
    /**
     * Must be assigned before fetchProfile, loadReviews, or any chat or coupon event; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var therapistUuid: String
    /**
     * When non-null, this and overrideBusy replace the profile's online and inSession flags in the
     * status calculation.
     */
    var overrideOnline: Boolean? = null
    var overrideBusy: Boolean? = null
    /**
     * CHOOSE loads extra data and reacts to chat pushes, and VIEW looks up the cached chat after
     * loading. Any mode other than CHOOSE, null included, sets pricing to EmptyItem.
     */
    var mode: ChooseMode? = null
    /**
     * True once a page comes back empty or the profile reports zero reviews; loadReviews then
     * returns at once.
     */
    private var noReviews = false
    val loading = MutableLiveData<Boolean>()
    val avatarUrl = MutableLiveData<String>()
    val fullName = MutableLiveData<String>()
    val about = MutableLiveData<String>()
    val orientation = MutableLiveData<String>()
    val tags = MutableLiveData<List<String>>()
    val topics = MutableLiveData<List<String>>()
    val error = MutableLiveData<Event<String?>>()
    val status = MutableLiveData<OnlineStatus>()
    val pricing = MutableLiveData<TherapistListItemBase>()
    val rating = MutableLiveData<Float>()
    val reviewCount = MutableLiveData<Int>()
    val reviews = MutableLiveData<List<Review>>()
    val showBuyDialog = MutableLiveData<Event<Unit>>()
    val infoMessage = MutableLiveData<Event<String>>()
    val coupon = MutableLiveData<Coupon?>()
    val sessionCount = MutableLiveData<Int>()
    val openChatEvent = MutableLiveData<Event<OpponentProfile>>()
    val openCategoryEvent = MutableLiveData<Event<Unit>>()
    val showRetry = MutableLiveData<Event<Boolean>>()
    val navigateEvent = MutableLiveData<Event<Unit>>()
    val sendTextEvents = MutableLiveData<Event<String?>>()
    // The chat coroutines report their failures under this name.
    val errorEvent get() = error
    private var job: Job? = null

    /**
     * Example: page 0 returns 10 reviews, which replace the list, and page becomes 1. The next
     * call appends page 1. An empty page sets noReviews, so later calls stop.
     */
    suspend fun loadReviews() {
        if (noReviews) return
        if (isLoading) return

        isLoading = true

        val result = getReviewsUseCase(therapistUuid, page)

        when (result) {
            is Result.Success -> {
                val newContent = result.value
                noReviews = newContent.isEmpty()
                // The current list is extended in place
                val content = (reviews.value ?: mutableListOf()) as MutableList<Review>
                // Page 0 marks a fresh load from fetchProfile, so the same list object is emptied
                // before the new items go in.
                if (page == 0) {
                    content.clear()
                }

                content.addAll(newContent)

                reviews.value = content
                // The next call asks for the following page.
                page++
            }
            is Result.Failure -> {
                // A failure leaves page and noReviews untouched, so the next call asks for the
                // same page again.
                result.error.message?.let { error.postValue(it) }
            }
        }

        // Cleared after either outcome so another page can be requested.
        isLoading = false
    }

    /**
     * Searches the cached chats for one whose opponent is this therapist and stores it in chat. A
     * failed read posts its message, and no match posts an empty string to error.
     */
    private suspend fun findChatForTherapist() {
        val result = getChatsUseCase.getCachedChats()

        when (result) {
            is Result.Failure -> {
                error.value = Event(result.error.message)
            }
            is Result.Success -> {
                val found = result.value.find { it.opponentProfile.uuid == therapistUuid }
                if (found == null) {
                    error.postValue("")
                } else {
                    chat = found
                }
            }
        }
    }

    /**
     * Used for a first chat and needs selectedCategory. Success changes no state here; chatId is
     * set only when a matching chat arrives over the socket.
     */
    private suspend fun chooseCategoryAndTherapist() {
        val category = selectedCategory
        if (category == null) {
            error.postValue("Category fail")
            return
        }

        val result = selectCategoryAndChooseTherapistUseCase.selectCategoryAndChooseTherapist(category, therapistUuid)

        when (result) {
            is Result.Success -> {
            }
            is Result.Failure ->
                result.error.message?.let { error.postValue(it) }
        }
    }

    /**
     * Wraps a missing category in a failure Result, so it is reported through the same branch as a
     * use-case failure.
     */
    private suspend fun chooseTherapist() {
        val category = selectedCategory
        val result =
            if (category == null) {
                Result.failure(Exception("Category fail"))
            } else {
                chooseTherapistUseCase(therapistUuid, category)
            }

        when (result) {
            is Result.Success -> {

            }
            is Result.Failure ->
                result.error.message?.let { error.postValue(it) }
        }
    }

    init {
        viewModelScope.launch {
            listenToSocketUseCase.events().collect { value ->
                val chatLocal = value as? Chat
                if (chatLocal != null) {
                    if (chatLocal.opponentProfile.uuid == therapistUuid) {
                        // Only CHOOSE mode records the chat's id, and that id stops later balance
                        // pushes from choosing the therapist again.
                        if (mode == ChooseMode.CHOOSE) {
                            chatId = chatLocal.uuid

                            if (isFirstChat) {
                                trackAnalyticsEventUseCase(AnalyticsEventFactory.firstChat())
                            }
                            // A visible, unblocked chat goes through openChatIfAllowed; a hidden
                            // or blocked one opens the chat screen directly with the opponent's
                            // profile.
                            if (!chatLocal.hidden && !chatLocal.blocked) {
                                openChatIfAllowed()
                            } else {
                                openChatEvent.value =
                                    Event(chatLocal.opponentProfile) //open chat screen
                            }
                        }
                    }
                }

                val balanceLocal = value as? SessionCount
                if (balanceLocal != null) {
                    // A push counts as a top-up only when neither count nor amount dropped; a
                    // lower value just updates the stored balance. A push arriving before
                    // getBalanceUseCase returns only stores the balance.
                    if (::currentBalance.isInitialized && balanceLocal.count >= currentBalance.count && balanceLocal.amount >= currentBalance.amount) {
                        // Example: stored count 2 and amount 5.0, then a push of count 3 and
                        // amount 5.0 passes, because both comparisons use >=. With no chat id yet,
                        // the therapist is chosen. An identical push also passes.
                        if (chatId == null) {
                            if (isFirstChat) {
                                chooseCategoryAndTherapist()
                            } else {
                                chooseTherapist()
                            }
                        }
                    }

                    // Stored after the check so the next push is compared against this one.
                    currentBalance = balanceLocal
                }
            }
        }

        viewModelScope.launch {
            val result = balanceUseCase.getBalance()
            // A failed read stores zero count and zero amount, so a later push with non-negative
            // values counts as a top-up.
            currentBalance = if (result is Result.Success) result.value else SessionCount(0, 0f)
        }

        viewModelScope.launch {
            subscribeOnEventsUseCase().collect { event ->
                if (event is CouponAppliedEvent) {
                    val result = getAppliedCouponUseCase.getAppliedCoupon(therapistUuid)
                    if (result is Result.Success) {
                        // Keeps the coupon only when it is present and not hidden; otherwise it is
                        // cleared. A failed read leaves the current value.
                        coupon.value = result.value.takeIf { it?.hidden == false }
                    }
                }
            }
        }
    }


    /**
     * Runs its loads one after another in a single coroutine, and loading stays true until all of
     * them, including the first review page, have finished.
     */
    fun fetchProfile() {
        loading.postValue(true)
        showRetry.postValue(Event(false))
        viewModelScope.launch {
            if (mode == ChooseMode.CHOOSE) {
                val userProfileResult = getProfileUseCase.getProfile()
                if (userProfileResult is Result.Success) {
                    profileInfo = userProfileResult.value
                }


                val chatsResult = getChatsUseCase.getChats(0)
                if (chatsResult is Result.Success) {
                    // True when the first page of chats is empty, which later picks
                    // chooseCategoryAndTherapist. A failed read keeps the previous value.
                    isFirstChat = chatsResult.value.list.isEmpty()
                }

                val questionnaireResult = getCategoriesUseCase()

                if (questionnaireResult is Result.Success) {
                    val v = questionnaireResult.value
                    // Only the first answer is sent; first() throws NoSuchElementException when
                    // the answers list is empty.
                    selectedCategory = UpdateQuestionnaireRequest(
                        questionnaireUuid = v.questionnaireUuid,
                        questionBlocks = listOf(
                            QuestionBlockRequest(
                                questionBlockUuid = v.questionBlockUuid,
                                answers = listOf(v.answers.first().uuid),
                                questionUuid = v.questionUuid
                            )
                        )
                    )
                }
            }

            val profileResult = getTherapistProfileUseCase(therapistUuid)

            when (profileResult) {
                is Result.Success -> {
                    val content = profileResult.value
                    // paymentRequired becomes isTrial, which picks the pricing item and gates
                    // openChatIfAllowed.
                    isTrial = content.paymentRequired
                    // Blank photo URLs and about texts are skipped so the previous value stays.
                    content.avatarUrl?.let { if (!TextUtils.isEmpty(it)) avatarUrl.postValue(it) }
                    fullName.postValue("${content.firstName} ${content.lastName}")
                    content.about?.let { if (!TextUtils.isEmpty(it)) about.postValue(it) }
                    orientation.postValue(content.orientations.firstOrNull().orEmpty())
                    tags.postValue(content.psychologyScopes)
                    topics.postValue(content.specializations)
                    rating.value = content.rating
                    // Busy wins over online. Example: overrideBusy null, inSession false and
                    // overrideOnline true give ONLINE.
                    val busy = overrideBusy ?: content.inSession
                    val online = overrideOnline ?: content.online
                    status.value = when {
                        busy -> OnlineStatus.BUSY
                        online -> OnlineStatus.ONLINE
                        else -> OnlineStatus.OFFLINE
                    }
                    reviewCount.value = content.reviewCount


                    // Reviews are loaded inline from page 0 only when the count is positive;
                    // otherwise further loads are blocked.
                    if (content.reviewCount > 0) {
                        noReviews = false
                        page = 0
                        loadReviews()
                    } else {
                        noReviews = true
                    }
                    if (mode == ChooseMode.CHOOSE) {
                        val price = content.pricePerMin
                        // A minute-based balance or a missing price shows LoadingItem for a trial
                        // and NoOpSelection otherwise. Any other case carries the price, the
                        // discounted price and the trial flag.
                        if (profileInfo?.balanceType == TimeUnit.MINUTE || price == null) {
                            pricing.value = if (isTrial) {
                                LoadingItem
                            } else {
                                NoOpSelection
                            }
                        } else {
                            pricing.value =
                                PriceStartChatState(price, content.discountPricePerMin, isTrial)
                        }
                    } else {
                        pricing.value = EmptyItem
                    }

                    // sessionCount is filled from the profile's discount field.
                    sessionCount.value = content.discount

                    val coupon = content.coupon
                    this@TherapistProfileViewModel.coupon.value =
                        if (coupon != null && !coupon.hidden) coupon else null

                    // A view is counted only after a successful load.
                    incrementProfileViewsUseCase.incrementProfileViews(listOf(therapistUuid))
                }
                is Result.Failure -> {
                    // On failure only the retry flag and error are set; the other LiveData keep
                    // their earlier values.
                    showRetry.value = Event(true)

                    profileResult.error.message?.let { error.postValue(it) }
                }
            }
            // Runs whether or not the profile loaded.
            if (mode == ChooseMode.VIEW) {
                findChatForTherapist()
            }

            loading.postValue(false)
        }
    }


    /**
     * Posts chatId as an info message. When the user is not payment-required, the therapist is not
     * a trial and settings exist, it also sends BackPressedEvent.
     */
    fun openChatIfAllowed() {
        chatId?.let { value ->
            infoMessage.postValue(value)

            if ((profileInfo?.paymentRequired != true) && !isTrial) {
                if (deeplinkProfileRepository.userProfileRepository.getSettings() != null) {
                    sendEventUseCase(BackPressedEvent)
                }
            }
        }
    }

    // The start-chat button keeps its job here, so a second tap while it runs starts nothing.
    var startChatJob: Job?
        get() = job
        set(value) { job = value }

    suspend fun startChat() = StartChatCoroutine(this).run()
    // The start-chat coroutine names the two ways of choosing this therapist.
    suspend fun selectFirstTherapist() = chooseCategoryAndTherapist()

    /**
     * Like selectFirstTherapist, this returns nothing; failures reach the screen only through
     * error.
     */
    suspend fun selectTherapist() = chooseTherapist()
}
