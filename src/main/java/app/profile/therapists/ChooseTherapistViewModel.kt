/*
 * Drives a screen where the user picks a category, pages through a therapist list and chooses a
 * therapist, publishing each result through LiveData for the screen to observe. The expected order
 * is loadCategories, then onCategorySelected with a category uuid, which builds the questionnaire
 * request and starts loadTherapists; later loadTherapists calls fetch further pages. The shared
 * items list is what every posted TherapistListData is built from, and logDisplayTherapists maps
 * shown positions back into it. A choice sends a request and then waits in observeSocket for the
 * matching chat; only once that chat has arrived is the selection published. Balance updates on
 * the same socket can repeat a choice that has not produced a chat yet.
 */
package app.profile.therapists

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.booking.SessionCount
import app.chat3.GetChatsUseCase
import app.coupon.Coupon
import app.di.Result
import app.event.BackPressedEvent
import app.event.CouponAppliedEvent
import app.model.Language
import app.model.BalanceType
import app.model.UserProfile
import app.model.ProfileStatus
import app.chat.model.Chat
import app.questionnaire.QuestionBlockRequest
import app.category.Questionnaire
import app.category.QuestionnaireCategory
import app.questionnaire.UpdateQuestionnaireRequest
import app.util.Event
import app.util.toEvent
import app.tasks.postStringLiveData
import app.chat.model.OpponentProfile
import app.profile.usecases.ChooseTherapistUseCase
import app.profile.usecases.GetCategoriesUseCase
import app.profile.usecases.GetDayTherapistsUseCase
import app.profile.usecases.GetNewTherapistsUseCase
import app.profile.usecases.IncrementProfileViewsUseCase
import app.profile.usecases.SelectCategoryAndChooseTherapistUseCase
import app.profile.usecases.TherapistDependencies
import profile.GetAvailableLanguagesUseCase
import app.resend.GetBalanceUseCase
import profile.GetProfileUseCase
import socket.ListenToSocketUseCase
import discounts.GetAppliedCouponUseCase
import deeplink.DeeplinkProfileRepository
import events.SendEventUseCase
import discounts.SetCouponVisibilityUseCase
import events.SubscribeOnEventsUseCase
import events.TrackAnalyticsEventUseCase
import profile.UpdateTherapistsLanguageUseCase
import kotlinx.coroutines.Job
import therapist.Therapist
import therapist.TherapistsPage
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.zennorel.data.model.exception.NetworkException

class ChooseTherapistViewModel(

    private val therapistUseCases: TherapistDependencies,
    private val chooseTherapistUseCase: ChooseTherapistUseCase,
    private val listenToSocketUseCase: ListenToSocketUseCase,
    private val getCategoriesUseCase: GetCategoriesUseCase,
    private val selectCategoryAndChooseTherapistUseCase: SelectCategoryAndChooseTherapistUseCase,
    private val getChatsUseCase: GetChatsUseCase,
    private val getProfileUseCase: GetProfileUseCase,
    private val deeplinkProfileRepository: DeeplinkProfileRepository,
    private val sendEventUseCase: SendEventUseCase,
    private val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase,
    private val setCouponVisibilityUseCase: SetCouponVisibilityUseCase,
    private val balanceUseCase: GetBalanceUseCase,
    private val subscribeOnEventsUseCase: SubscribeOnEventsUseCase,
    private val getAppliedCouponUseCase: GetAppliedCouponUseCase,
    private val incrementProfileViewsUseCase: IncrementProfileViewsUseCase,
    private val getDayTherapistsUseCase: GetDayTherapistsUseCase,
    private val getNewTherapistsUseCase: GetNewTherapistsUseCase,
    private val getAvailableLanguagesUseCase: GetAvailableLanguagesUseCase,
    private val updateTherapistsLanguageUseCase: UpdateTherapistsLanguageUseCase


) : ViewModel() {

    /**
     * Set by loadCategories on success; onCategorySelected and loadTherapists read it, so calling
     * them before categories have loaded throws the lateinit access exception.
     */
    lateinit var categoryList: Questionnaire

    /**
     * The category last passed to onCategorySelected; its uninitialized state is checked there so
     * that the first selection always loads.
     */
    private lateinit var currentCategory: String

    /**
     * Built in onCategorySelected from categoryList and the chosen uuid; every page request and
     * every choose request sends it, so none of them may run before a category is selected.
     */
    private lateinit var updateQuestionnaireRequest: UpdateQuestionnaireRequest
    /**
     * Index of the next page to request; it is reset to 0 on a category or language change and
     * advanced only after a page that is not the last.
     */
    private var pageIndex = 0
    /**
     * The therapist whose chat is awaited; observeSocket matches incoming chats and balance
     * retries against this uuid.
     */
    var pendingTherapistUuid: String? = null
    /**
     * Null until the socket delivers a visible, unblocked chat for the pending therapist; it then
     * holds that chat's uuid, which publishPendingSelection posts.
     */
    private var selectedTherapistName: String? = null
    private var selectionJob: Job? = null
    private var userProfile: UserProfile? = null
    /**
     * loadTherapists starts nothing while this job is active.
     */
    private var therapistsJob: Job? = null
    /**
     * Null until loadCategories derives it from the chat list, unless it was set through mode
     * first.
     */
    private var chooseMode: ChatMode? = null
    /**
     * Copies the last page's paymentRequired; it is posted as paymentRequired in
     * TherapistListData, and when true it stops publishPendingSelection from sending the back
     * event.
     */
    private var hasMore = false
    /**
     * Size of items before the latest page was appended, used as the scroll target; 0 marks the
     * first page, which never scrolls.
     */
    private var newItemsStart = 0
    private var loadedCount = 0
    /**
     * Replaced by the profile's balanceType in loadCategories; while it is MINUTE, postItems calls
     * clearPricePerMin on every therapist row before posting.
     */
    private var intervalUnit = BalanceType.MINUTE
    val itemUpdateEvent = MutableLiveData<Event<Pair<Int, TherapistListItem>>>()
    val errorMessage = MutableLiveData<Event<String>>()
    val categories = MutableLiveData<List<QuestionnaireCategory>>()
    val scrollPosition = MutableLiveData<Event<Int>>()
    val selectedNameEvent = MutableLiveData<Event<String>>()
    val listUpdate = MutableLiveData<TherapistListData>()
    val isLoading = MutableLiveData<Event<Boolean>>()
    val refreshEvent = MutableLiveData<Event<Unit>>()
    val banner = MutableLiveData<Coupon?>()
    val opponentProfileEvent = MutableLiveData<Event<OpponentProfile>>()
    val networkErrorEvent = MutableLiveData<Event<Boolean>>()
    val sectionItems = MutableLiveData<List<Language>>()
    private val items = mutableListOf<TherapistListItem>()
    val pendingItems = mutableListOf<Language>()
    /**
     * The last balance seen: zero at first, then the init fetch, then each socket SessionCount.
     */
    private var balance: SessionCount = SessionCount(0, 0f)
    var socketJob: Job? = null
    private val cache: MutableMap<Int, TherapistsPage> = mutableMapOf()
    val languagesToShow = MutableLiveData<List<Language>>()

    // The list screen reads these under its own names.
    val listData get() = listUpdate
    val selectedName get() = selectedNameEvent
    val coupon get() = banner
    val couponUseCase get() = setCouponVisibilityUseCase
    /**
     * Empty until getLanguages fills sectionItems.
     */
    val languages: List<Language> get() = sectionItems.value.orEmpty()
    /**
     * Setting this before loadCategories skips the chat lookup there, because that lookup only
     * runs while the mode is null.
     */
    var mode: ChatMode?
        get() = chooseMode
        set(value) {
            chooseMode = value
        }

    init {
        // A failed balance fetch leaves zero, so the first socket balance whose count and amount
        // are at least zero passes the retry check in observeSocket.
        viewModelScope.launch {
            val result = balanceUseCase.getBalance()
            balance = if (result is Result.Success) result.data else SessionCount(0, 0f)
        }
        viewModelScope.launch {
            subscribeOnEventsUseCase().collect { event ->
                if (event is CouponAppliedEvent) {
                    // A hidden coupon clears the banner; a failed fetch leaves the banner
                    // unchanged.
                    val result = getAppliedCouponUseCase.getAppliedCoupon(null)
                    if (result is Result.Success) {
                        banner.value = result.data?.takeIf { !it.hidden }
                    }
                }
            }
        }
    }

    private suspend fun addNewTherapistsSection() {
        // Only the first page of new therapists is fetched; an empty page or a failure adds no
        // block.
        when (val result = getNewTherapistsUseCase.invoke(false, 0)) {
            is Result.Success -> {
                result.data.therapistList.list.let { pTherapists ->
                    if (pTherapists.isNotEmpty()) {
                        getItemsBlock(pTherapists, result.data)
                    }
                }

            }
            else -> {}
        }
    }

    private fun getItemsBlock(
        pTherapists: List<Therapist>,
        therapists: TherapistsPage
    ) {
        // The block is always marked as page 0 and not the last page, whatever was fetched.
        val newTherapists = NewTherapistsItem(
            therapists = pTherapists,
            page = 0,
            paymentRequired = therapists.paymentRequired,
            isLastPage = false
        )
        // The new therapists block goes after the first eight items when the list is long enough
        if (items.size > 8) {
            // This runs after the day block has been placed, so index 8 counts that block: with 20
            // rows the day block sits at 3 and this one at 8; with 5 rows the day block goes at 3
            // and this one at the end, index 6.
            items.add(8, newTherapists)
        } else {
            items.add(newTherapists)
        }
    }

    private suspend fun addDayTherapistsSection() {
        // An empty list adds nothing and a failure is ignored, so the page is still posted without
        // the block.
        when (val result =
            withContext(getDayTherapistsUseCase.appDispatchers.io()) { getDayTherapistsUseCase() }) {
            is Result.Success -> {
                val dayTherapists = result.data
                if (dayTherapists.isNotEmpty()) {
                    val dayItem = TherapistsOfTheDayItem(dayTherapists)
                    // The therapists of the day block goes after the first three items when the list is long enough
                    if (items.size > 3) {
                        items.add(3, dayItem)
                    } else {
                        items.add(dayItem)
                    }
                }
            }

            else -> {}
        }
    }


    /**
     * Success posts nothing here, because the resulting chat is expected over the socket; a
     * failure whose error has no message posts nothing either.
     */
    private suspend fun chooseCategoryAndTherapist(category: String) {
        val request = updateQuestionnaireRequest
        when (val result =
            selectCategoryAndChooseTherapistUseCase.selectCategoryAndChooseTherapist(request, category)) {
            is Result.Success -> {}
            is Result.Failure -> result.error.message?.let {
                postStringLiveData(
                    it,
                    errorMessage
                )
            }
        }
    }

    private suspend fun chooseTherapist(therapistUuid: String) {
        val request = updateQuestionnaireRequest
        when (val result = withContext(chooseTherapistUseCase.appDispatchers.io()) {
            chooseTherapistUseCase(therapistUuid, request)
        }) {
            is Result.Success -> {}
            is Result.Failure -> result.error.message?.let {
                postStringLiveData(
                    it,
                    errorMessage
                )
            }
        }
    }


    /**
     * replace is forwarded as clearState so the list drops its old rows, and hasMore is forwarded
     * as paymentRequired.
     */
    private fun postItems(isLastPage: Boolean, replace: Boolean) {
        if (intervalUnit == BalanceType.MINUTE) {
            items.forEach {
                if (it is TherapistItem) {
                    it.therapist.clearPricePerMin()
                }
            }
        }
        listUpdate.value = TherapistListData(
            items,
            isLastPage,
            clearState = replace,
            paymentRequired = hasMore
        )
    }

    fun loadCategories() {
        // Loading and retry states are reset before the coroutine starts, so a retry hides the
        // previous error right away.
        isLoading.value = true.toEvent()
        networkErrorEvent.value = false.toEvent()
        viewModelScope.launch {
            // Decided only once: an empty first page of chats gives FIRST_CHOOSE, while existing
            // chats or a failed lookup give CHANGE.
            if (chooseMode == null) {
                chooseMode =
                    when (val result = getChatsUseCase.getChats(0)) {
                        is Result.Success -> {
                            if (result.data.list.isEmpty()) ChatMode.FIRST_CHOOSE else ChatMode.CHANGE
                        }

                        else -> {
                            ChatMode.CHANGE
                        }
                    }
            }

            (getProfileUseCase.getProfile() as? Result.Success)?.data?.let {
                // A failed profile fetch keeps the previous interval unit.
                intervalUnit = it.balanceType
            }

            when (val result =
                withContext(getCategoriesUseCase.appDispatchers.io()) { getCategoriesUseCase() }) {
                is Result.Success -> {
                    categoryList = result.data
                    categories.value = result.data.answers.toList()

                }

                is Result.Failure -> {
                    // Network failures show no message, but every failure sets networkErrorEvent
                    // so that the retry button appears.
                    if (result.error !is NetworkException) {
                        result.error.message?.let { postStringLiveData(it, errorMessage) }
                    }
                    networkErrorEvent.value = true.toEvent()
                }
            }
            // Reached after both branches, so the loading bar always hides.
            isLoading.value = false.toEvent()
        }
    }

    fun loadTherapists() {
        if (therapistsJob?.isActive != true) {
            isLoading.value = true.toEvent()
            therapistsJob = viewModelScope.launch {
                // isFirstCategory is true only for the first category of categoryList; first()
                // throws if the answers are empty.
                val category = categoryList.answers.first().uuid
                val isFirstCategory = currentCategory == category
                val page = pageIndex
                val request = updateQuestionnaireRequest
                when (val result =
                    withContext(therapistUseCases.schedulerProvider.io()) {
                        therapistUseCases(request, isFirstCategory, page)
                    }
                    ) {
                    is Result.Success -> {
                        with(result.data) {
                            hasMore = paymentRequired
                            // For example, a first page of 10 rows plus two blocks leaves 12
                            // items; the next page then sets this to 12, appends its rows and
                            // scrolls to row 12.
                            newItemsStart = items.size
                            items.addAll(therapistList.list.map { TherapistItem(it) })

                            // The day and new blocks are added only on page 0 of the first
                            // category, after that page's rows, so the insertion indexes count
                            // those rows.
                            if (pageIndex == 0 && currentCategory == category)  {
                                addDayTherapistsSection()
                                addNewTherapistsSection()
                            }
                            // pageIndex advances only while more pages exist.
                            if (!isLastPage) {
                                pageIndex++
                            }
                            postItems(isLastPage, false)
                            if (items.size > newItemsStart && newItemsStart != 0) {
                                scrollPosition.value = newItemsStart.toEvent()
                            }
                            // Each page replaces the banner with its own coupon, or clears it when
                            // the page has none or the coupon is hidden.
                            banner.value = therapistList.coupon?.takeIf { !it.hidden }
                            // showLangsCatalogue is read from the page; the languages load in
                            // their own coroutine, so the isLoading update below does not wait for
                            // them.
                            viewModelScope.launch {
                                getLanguages(showLangsCatalogue)
                            }

                        }
                    }

                    is Result.Failure -> {
                        // A failure leaves items and pageIndex unchanged, so the next call
                        // requests the same page.
                        if (result.error !is NetworkException) {
                            result.error.message?.let { postStringLiveData(it, errorMessage) }
                        }
                    }
                }
                isLoading.value = false.toEvent()
            }
        }
    }

    private suspend fun getLanguages(isShowLangsCatalogue: Boolean) {
        // Without the flag nothing is fetched, and a failed fetch keeps the previous languages.
        if (!isShowLangsCatalogue) return
        when (val result = getAvailableLanguagesUseCase.getAvailableLanguages()) {
            is Result.Success -> sectionItems.value = result.data
            else -> {}
        }
    }

    fun onCategorySelected(uuid: String) {
        // Selecting the category that is already current does nothing.
        if (!::currentCategory.isInitialized || currentCategory != uuid) {
            // Cancelling before the launch lets the loadTherapists call below pass its active-job
            // check.
            therapistsJob?.cancel()
            currentCategory = uuid
            viewModelScope.launch {
                updateQuestionnaireRequest = UpdateQuestionnaireRequest(
                    questionnaireUuid = categoryList.questionnaireUuid,
                    questionBlocks = listOf(
                        QuestionBlockRequest(
                            questionBlockUuid = categoryList.questionBlockUuid,
                            answers = listOf(uuid),
                            questionUuid = categoryList.questionUuid
                        )
                    )
                )
                // Posting the empty list with replace set clears the shown rows before page 0 is
                // requested.
                items.clear()
                postItems(true, true)
                pageIndex = 0
                newItemsStart = 0
                loadTherapists()

            }
        }
    }

    fun onTherapistSelected(therapistUuid: String) {
        // Cleared so that a chat from an earlier selection cannot be published for this one.
        selectedTherapistName = null
        pendingTherapistUuid = therapistUuid

        // A choose job still running for an earlier tap is cancelled, so the new uuid is chosen.
        selectionJob?.cancel()
        selectionJob = viewModelScope.launch {
            // The therapist is chosen (a first choice with the category's answers); the chat
            // arrives over the socket and observeSocket opens it.
            if (chooseMode == ChatMode.FIRST_CHOOSE) chooseCategoryAndTherapist(therapistUuid) else chooseTherapist(therapistUuid)
            // If the matching chat came over the socket while the request ran, it is published
            // here; otherwise observeSocket publishes it when the chat arrives.
            publishPendingSelection()
        }
    }

    fun publishPendingSelection() {
        // Nothing is published while no chat has arrived; after the name event, BackPressedEvent
        // is sent only when userProfile's paymentRequired is not true (null counts as not true),
        // hasMore is false and the settings are present.
        selectedTherapistName?.let {
            selectedNameEvent.value = it.toEvent()
            if (userProfile?.paymentRequired != true) {
                if (!hasMore) {
                    if (deeplinkProfileRepository.userProfileRepository.getSettings() != null) {
                        sendEventUseCase(BackPressedEvent)
                    }
                }
            }

        }
    }


    fun selectCategory(uuid: String) = onCategorySelected(uuid)

    fun onLanguagesClicked() {
        // Posts the current languages, or an empty list if none have loaded.
        languagesToShow.value = languages
    }

    fun setLanguages(selected: List<Language>) {
        viewModelScope.launch {
            // On failure the current list is kept and only the message is posted.
            when (val result = updateTherapistsLanguageUseCase.updateTherapistsLanguage(selected)) {
                is Result.Success -> {
                    // The list is loaded again from the first page for the new languages.
                    therapistsJob?.cancel()
                    items.clear()
                    postItems(true, true)
                    pageIndex = 0
                    newItemsStart = 0
                    loadTherapists()
                }
                is Result.Failure -> result.error.message?.let { postStringLiveData(it, errorMessage) }
            }
        }
    }

    /**
     * Counts a profile view for every therapist shown: a row of the list by its position, or the
     * shown positions inside a horizontal block.
     */
    fun logDisplayTherapists(shown: Map<Int, Set<Int>>) {
        // For example, {2: {}, 3: {0, 1}}, where row 2 is a therapist and row 3 a day block,
        // yields row 2's uuid plus the first two day therapists; the inner set of a plain row is
        // ignored, and positions or indexes out of range add nothing.
        val uuids = shown.flatMap { (position, inner) ->
            when (val item = items.getOrNull(position)) {
                is TherapistItem -> listOf(item.therapist.uuid)
                is NewTherapistsItem -> inner.mapNotNull { item.therapists.getOrNull(it)?.uuid }
                is TherapistsOfTheDayItem -> inner.mapNotNull { item.therapists.getOrNull(it)?.uuid }
                else -> emptyList()
            }
        }
        // Nothing is sent when no shown position maps to a therapist.
        if (uuids.isEmpty()) return
        viewModelScope.launch { incrementProfileViewsUseCase.incrementProfileViews(uuids) }
    }

    // Only a user already in therapy gets the bottom navigation.
    suspend fun isBottomNavigationEnabled(): Boolean =
        (getProfileUseCase.getProfile() as? Result.Success)?.data?.status == ProfileStatus.THERAPY

    /**
     * A chat with the selected therapist opens it; an archived or blocked one sends the opponent to
     * booking instead. A balance top-up that did not drop retries the choice while no chat exists.
     */
    suspend fun observeSocket() {
        // collect suspends for as long as the socket flow emits; chats for any therapist other
        // than the pending one are ignored.
        listenToSocketUseCase().collect { value ->
            when (value) {
                is Chat -> if (value.opponentProfile.uuid == pendingTherapistUuid) {
                    if (!value.hidden && !value.blocked) {
                        selectedTherapistName = value.uuid
                        publishPendingSelection()
                    } else {
                        opponentProfileEvent.value = value.opponentProfile.toEvent()
                    }
                }
                is SessionCount -> {
                    // For example, with a stored balance of (2, 10f), an update of (3, 10f)
                    // retries the choice, while (1, 20f) does not, because both the count and the
                    // amount must be at least the stored ones.
                    val therapistUuid = pendingTherapistUuid
                    if (therapistUuid != null && selectedTherapistName == null &&
                        value.count >= balance.count && value.amount >= balance.amount
                    ) {
                        if (chooseMode == ChatMode.FIRST_CHOOSE) {
                            chooseCategoryAndTherapist(therapistUuid)
                        } else {
                            chooseTherapist(therapistUuid)
                        }
                    }
                    // Stored after the check, so each update is compared with the one before it,
                    // even when no retry happened.
                    balance = value
                }
            }
        }
    }

    // The languages coroutine reads the use case under this name.
    val languagesUseCase: GetAvailableLanguagesUseCase get() = getAvailableLanguagesUseCase

    // The list screen observes the events under these names; each goes to the handler of its type:
    // a changed row, the chosen therapist's booking, the price dialog, the loading bar, the
    // scroll to the first new row, an error message and the retry button.
    val pendingSelection get() = itemUpdateEvent
    val navigation get() = opponentProfileEvent
    val actionEvent get() = refreshEvent
    val messageEvent get() = isLoading
    val screenEvent get() = scrollPosition
    val resultEvent get() = errorMessage
    val backButtonEvent get() = networkErrorEvent

    // The button shown after a network failure loads the categories again.
    fun onBackButtonClicked() = loadCategories()
}
