/*
 * Drives a home screen from several long-running flows and one-off actions, exposing results as
 * LiveData that the view observes. The init block starts independent collectors in viewModelScope
 * for the analysed dream, the user profile, socket updates and connection state, and also starts
 * the initial list and show loads. Starting a chat goes through onStartChatClick, which checks
 * cached chats and otherwise calls refreshTherapists. After that, the socket collector matches
 * incoming Chat updates against therapistUuid, and SessionCount updates can trigger another
 * refreshTherapists call while chatId is still null. Every collector and job is launched in
 * viewModelScope, so all of them end when the view model is cleared.
 */
package app.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.booking.SessionCount
import app.chat.model.Chat
import app.chat.model.OpponentProfile
import app.chat3.GetChatsUseCase
import socket.ListenToSocketUseCase
import app.di.Result
import app.util.postStringLiveData
import app.media.TvShow
import app.horoscope.model.Horoscope
import app.model.ProfileSign
import app.model.UserProfile
import app.profile.usecases.ChooseTherapistUseCase
import app.profile.usecases.GetCategoriesUseCase
import app.profile.usecases.GetDayTherapistsUseCase
import app.profile.usecases.GetNewTherapistsUseCase
import app.profile.usecases.SubscribeOnProfileUseCase
import app.questionnaire.QuestionBlockRequest
import app.questionnaire.UpdateQuestionnaireRequest
import app.category.Questionnaire as CategoryList
import app.tvshows.usecase.GetTvShowsUseCase
import app.usecase.GarrodexUseCase
import events.SendEventUseCase
import events.TrackAnalyticsEventUseCase
import analytics.AnalyticsEvent
import horoscope.GetHoroscopeUseCase
import user.ShowExternalRateUseCase
import user.ShowReviewUseCase
import app.util.Event
import app.util.State
import app.util.StateError
import app.util.StateIdle
import dream.api.Dream
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.time.LocalDate
import therapist.Therapist
import therapist.TherapistShort

class HomeViewModel(
    private val subscribeOnProfileUseCase: SubscribeOnProfileUseCase,
    val getNewTherapistsUseCase: GetNewTherapistsUseCase,
    val getDayTherapistsUseCase: GetDayTherapistsUseCase,
    private val getChatsUseCase: GetChatsUseCase,
    private val chooseTherapistUseCase: ChooseTherapistUseCase,
    private val getCategoriesUseCase: GetCategoriesUseCase,
    private val listenToSocketUseCase: ListenToSocketUseCase,
    private val sendEventUseCase: SendEventUseCase,
    private val showReviewUseCase: ShowReviewUseCase,
    private val showExternalRateUseCase: ShowExternalRateUseCase,
    val getTvShowsUseCase: GetTvShowsUseCase,
    val getHoroscopeUseCase: GetHoroscopeUseCase,
    private val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase,
    private val observeAnalyzedDreamUseCase: GarrodexUseCase,
) : ViewModel() {

    val profileName = MutableLiveData<String>()
    val profileDescription = MutableLiveData<String>()
    val categories = MutableLiveData<List<TherapistShort>>()

    val therapistsState = MutableLiveData<Pair<List<Therapist>, Boolean>>()
    val chatOpenEvent = MutableLiveData<Event<String>>()
    val showReviewEvent = MutableLiveData<Event<Unit>>()
    val errorMessageEvent = MutableLiveData<Event<String>>()
    val selectedTherapistEvent = MutableLiveData<Event<OpponentProfile>>()
    val externalRateEvent = MutableLiveData<Event<Unit>>()

    val socketConnected = MutableLiveData<Boolean>()
    val tvShows = MutableLiveData<List<TvShow>>()
    val horoscope = MutableLiveData<State<Map<LocalDate, Horoscope?>>>(StateIdle)
    val analyzedDream = MutableLiveData<Dream?>()
    val readingEvent = MutableLiveData<Event<Unit>>()

    // The click listeners send and log through the view model's own use cases.
    val dialogEvents: SendEventUseCase get() = sendEventUseCase
    val analytics: TrackAnalyticsEventUseCase get() = trackAnalyticsEventUseCase

    /**
     * Holds the profile's zodiac sign, as assigned from profile.zodiac. Its id selects the
     * horoscope that onListenHoroscopeClick opens.
     */
    private var currentTherapist: ProfileSign? = null

    var isLoading = false
    private var profileJob: Job? = null
    var hasLoaded = false
    var selectedCategory = 0
    var therapistUuid: String? = null
    /**
     * Only the socket collector sets this. Once it is non-null, SessionCount updates stop retrying
     * refreshTherapists.
     */
    var chatId: String? = null
    private var startChatJob: Job? = null
    /**
     * Starts at zero count and zero amount, so the first SessionCount with non-negative values
     * passes the retry check.
     */
    private var searchCriteria = SessionCount(0, 0f)

    init {
        viewModelScope.launch {
            observeAnalyzedDreamUseCase.observeAnalyzedDream().collect {
                analyzedDream.value = it
            }
        }

        viewModelScope.launch {
            subscribeOnProfileUseCase().collect { profile ->
                if (profile is UserProfile) {
                    // A null nickname leaves the previous name in place, but profileDescription is
                    // overwritten on every emission.
                    profile.nickname?.let { profileName.value = it }
                    profileDescription.value = profile.toolbarImage
                    val zodiac = profile.zodiac
                    currentTherapist = zodiac

                    // A missing sign id posts an error state with no details. Otherwise the setup
                    // runs in a separate coroutine, so this collector can take the next profile
                    // emission straight away.
                    when (zodiac?.id) {
                        null -> horoscope.postValue(StateError(null, null))
                        else -> viewModelScope.launch {
                            HoroscopeSetup(this@HomeViewModel, zodiac)
                        }
                    }
                }
            }
        }

        viewModelScope.launch {
            listenToSocketUseCase().collect { update ->
                when (update) {
                    is Chat -> {
                        if (update.opponentProfile.uuid == this@HomeViewModel.therapistUuid) {
                            // chatId is recorded even for spammer or hidden chats, which also
                            // stops SessionCount retries for this advisor.
                            chatId = update.uuid
                            if (!update.opponentProfile.spammer && !update.hidden) {
                                chatId?.let { postStringLiveData(it, chatOpenEvent) }
                            } else {
                                selectedTherapistEvent.value = Event(update.opponentProfile)
                            }
                        }
                    }
                    is SessionCount -> {
                        // Retry choosing the therapist once the session count has not dropped and no chat exists yet
                        if (
                            update.count >= searchCriteria.count &&
                            update.amount >= searchCriteria.amount &&
                            chatId == null
                        ) {
                            therapistUuid?.let {
                                refreshTherapists(it)
                            }
                        }

                        searchCriteria = update
                    }
                }
            }
        }

        viewModelScope.launch {
            showReviewUseCase.observeConnection().collect { isConnected ->
                socketConnected.value = isConnected
            }
        }

        viewModelScope.launch {
            DayTherapistsFetch(this@HomeViewModel)
        }

        viewModelScope.launch {
            NewTherapistsFetch(this@HomeViewModel)
        }

        viewModelScope.launch {
            TvShowsFetch(this@HomeViewModel)
        }
    }

    /**
     * Storing the uuid first lets the socket collector recognise the resulting Chat and lets
     * SessionCount retries reuse it.
     */
    private suspend fun refreshTherapists(therapistUuid: String) {
        this.therapistUuid = therapistUuid

        val categoriesResult = getCategoriesUseCase()
        if (categoriesResult is Result.Failure) {
            // A failure without a message still posts an error, but with an empty string.
            errorMessageEvent.value = Event(categoriesResult.exception.message ?: "")
            return
        }
        // Builds a questionnaire answer from the first answer only. first() throws
        // NoSuchElementException when the answers list is empty.
        val categoryList = (categoriesResult as Result.Success<CategoryList>).data
        val selectRequest = UpdateQuestionnaireRequest(
            categoryList.questionnaireUuid,
            listOf(
                QuestionBlockRequest(
                    categoryList.questionBlockUuid,
                    listOf(categoryList.answers.first().uuid),
                    categoryList.questionUuid
                )
            )
        )
        // Success posts nothing here. The socket collector is what later sets chatId and opens a
        // Chat for therapistUuid. A failure with a null message posts nothing.
        when (val selectResult = chooseTherapistUseCase(therapistUuid, selectRequest)) {
            is Result.Success -> Unit
            is Result.Failure -> selectResult.exception.message?.let {
                postStringLiveData(it, errorMessageEvent)
            }
        }
    }

    fun onAdvisorsEndReached() {
        // Once an empty page has come back there is nothing more to load.
        if (hasLoaded) return
        viewModelScope.launch { MoreNewTherapistsLoad(this@HomeViewModel) }
    }

    // Booking an advisor from the list starts the same chat lookup as the start-chat result.
    fun selectAdvisor(therapistUuid: String) = onStartChatClick(therapistUuid)

    fun onStartChatClick(therapistUuid: String) {
        // Taps are ignored while an earlier lookup is still running, so one tap cannot start two
        // choose requests.
        if (startChatJob?.isActive == true) return
        startChatJob = viewModelScope.launch {
            // Chats are read from the cache only, matched by opponent uuid. An existing chat is
            // opened directly, without touching the questionnaire or refreshTherapists.
            when (val result = getChatsUseCase.getCachedChats()) {
                is Result.Success -> {
                    val opponentChat: Chat? =
                        result.data.firstOrNull { it.opponentProfile.uuid == therapistUuid }
                    if (opponentChat != null) {
                        chatOpenEvent.value = Event(opponentChat.uuid)
                    } else {
                        refreshTherapists(therapistUuid)
                    }
                }
                is Result.Failure -> result.exception.message?.let {
                    postStringLiveData(it, errorMessageEvent)
                }
            }
        }
    }

    // The upcoming show's card opens that show, the first of the list.
    val openTvShowEvent = MutableLiveData<Event<Int>>()
    // The horoscope card's listen button opens the horoscope of the profile's sign.
    val openHoroscopeEvent = MutableLiveData<Event<Int>>()

    fun onUpcomingClick() {
        // A missing or empty show list makes the tap do nothing.
        tvShows.value?.firstOrNull()?.let { openTvShowEvent.value = Event(it.id) }
    }

    fun onListenHoroscopeClick() {
        // The analytics event is sent on every tap, even when no sign id is known and nothing is
        // opened.
        trackAnalyticsEventUseCase(AnalyticsEvent("horoscope_widget_click", null))
        currentTherapist?.id?.let { openHoroscopeEvent.value = Event(it) }
    }

    // The rate card reads its stored flag through the external-rate use case.
    val preferences get() = showExternalRateUseCase
}
