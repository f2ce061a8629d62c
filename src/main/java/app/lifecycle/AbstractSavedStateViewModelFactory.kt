package app.lifecycle

import app.account.SettingsViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import app.birthdata.BirthDataConfirmViewModel
import app.birthdata.BirthDataViewModel
import app.booking.sheet.BookingViewModel
import app.booking.sheet.SessionsViewModel
import calendar.BookSlotUseCase
import calendar.CalendarUseCase
import calendar.CancelSlotUseCase
import calendar.GetActiveSessionUseCase
import calendar.IntervalRepositoryHolder
import calendar.SaveTimezoneUseCase
import app.callback.AvatarViewModel
import app.callback.CreateUserViewModel
import app.chat.ChatListViewModel
import app.chat.ChatViewModel
import app.countries.CountriesViewModel
import countrydata.GetCountriesUseCase
import app.coupons.CouponViewModel
import app.coupons.SubscriptionViewModel
import app.photo.crop.CropPhotoViewModel
import crop.CropResultViewModel
import deeplink.DeeplinkProfileRepository
import deeplink.ParseDeeplinkUseCase
import deeplink.ProfileRepositoryHolder
import deeplink.SendDeeplinkDataUseCase
import discounts.ApplyCouponUseCase
import discounts.GetAppliedCouponUseCase
import discounts.GetCouponUseCase
import discounts.GetCouponsUseCase
import discounts.SetCouponVisibilityUseCase
import garrodex.calendar.AddDreamViewModel
import garrodex.calendar.DreamVisualizationViewModel
import garrodex.calendar.GarrodexViewModel
import app.usecase.AssessDreamUseCase
import app.usecase.CheckDreamLimitUseCase
import app.usecase.CreateImageUseCase
import app.usecase.GarrodexUseCase
import app.usecase.SetAnalyzedDreamUseCase
import app.usecase.GetDreamImageProductUseCase
import app.usecase.GetDreamUseCase
import app.usecase.GetDreamsUseCase
import app.usecase.InterpretDreamUseCase
import app.usecase.ObserveDreamUseCase
import app.usecase.ObserveDreamsUseCase
import events.SendEventUseCase
import events.SubscribeOnEventsUseCase
import events.TrackAnalyticsEventUseCase
import app.home.HomeViewModel
import horoscope.GetHoroscopeUseCase
import horoscope.GetZodiacSignUseCase
import horoscope.GetZodiacSignsUseCase
import imaging.CropPhotoUseCase
import app.languages.LanguagesViewModel
import legal.LegalViewModel
import links.GetLegalLinksUseCase
import locale.GetLanguagesUseCase
import locale.UpdateLanguageUseCase
import domain.passcode.GetPasscodeUseCase
import domain.passcode.ObservePasscodeUseCase
import domain.passcode.PasscodeManager
import ui.main.MainViewModel
import app.media2.RecordingSession
import app.chat3.BlockChatUseCase
import app.chat3.BuyServiceUseCase
import app.chat3.DeleteChatUseCase
import app.chat3.ExtendSessionUseCase
import app.chat3.GetChatsUseCase
import app.chat3.GetMessagesUseCase
import app.chat3.GetNextSessionUseCase
import app.chat3.GetUnreadCountUseCase
import app.chat3.MessageUseCase
import app.chat3.MuteChatUseCase
import app.chat3.ObserveChatUseCase
import messaging.ReadMessageUseCase
import app.chat3.SendMessageUseCase
import app.chat3.SendTypingUseCase
import network.CheckNetworkUseCase
import ui.passcode.PasscodeEntryViewModel
import ui.passcode.PasscodeSettingViewModel
import ui.passcode.PasscodeSetupViewModel
import app.phone.PhoneViewModel
import app.tvshow.player.AllShowsViewModel
import app.tvshow.player.EpisodeViewModel
import app.tvshow.player.PlayerViewModel
import app.tvshow.player.TvShowViewModel
import app.profile.usecases.AddReviewUseCase
import app.profile.usecases.ChooseTherapistUseCase
import app.profile.usecases.GetCategoriesUseCase
import app.profile.usecases.GetDayTherapistsUseCase
import app.profile.usecases.GetNewTherapistsUseCase
import app.profile.usecases.GetReviewsUseCase
import app.profile.usecases.GetSupportUnreadCountUseCase
import app.profile.usecases.GetTherapistProfileUseCase
import app.profile.usecases.IncrementProfileViewsUseCase
import app.profile.usecases.LogoutUseCase
import app.profile.usecases.SelectCategoryAndChooseTherapistUseCase
import app.profile.usecases.SendPushClickedUseCase
import app.profile.usecases.SendPushTokenUseCase
import app.profile.usecases.SendSupportIdUseCase
import app.profile.usecases.SendVersionUseCase
import app.profile.usecases.SubscribeOnProfileUseCase
import app.profile.usecases.SupportLanguageUseCase
import app.profile.usecases.TherapistDependencies
import app.profile.usecases.TrackProfileUseCase
import app.purchases.PackagesViewModel
import app.registration.usecase.ConfirmSmsUseCase
import app.registration.usecase.GetCodeByCallUseCase
import net.zennorel.domain.registration.RegisterUserUseCase
import app.resend.GetBalanceUseCase as BalanceUseCase
import resend.ChatBillingUseCase
import app.resend.ConnectBillingUseCase
import app.resend.GetPurchaseDiscountUseCase
import app.resend.GetSessionsUseCase
import app.resend.ListenToBillingEventsUseCase
import app.resend.LogBillingErrorUseCase
import app.resend.PurchaseRestoreDependencies
import app.resend.SavePurchaseDiscountUseCase
import app.resend.PurchaseUseCase
import app.resend.ResendPurchasesUseCase
import smsverify.VerificationViewModel
import socket.ListenToSocketUseCase
import socket.ReconnectSocketUseCase
import app.therapist.TherapistViewModel
import app.profile.therapists.ChooseTherapistViewModel
import app.profile.therapists.TherapistProfileViewModel
import app.tvshows.usecase.GetEpisodeUseCase
import app.tvshows.usecase.GetEpisodesUseCase
import app.tvshows.usecase.GetTvShowUseCase
import app.tvshows.usecase.GetTvShowsUseCase
import profile.CheckUserDataUseCase
import profile.CreateUserUseCase
import profile.UpdateZodiacSignUseCase
import profile.GetCachedProfileUseCase
import profile.GetAvailableLanguagesUseCase
import profile.UpdateTherapistsLanguageUseCase
import profile.GetProfileUseCase
import user.ShowExternalRateUseCase
import user.ShowReviewUseCase
import profile.UpdateCachedProfileUseCase
import profile.UpdateUserUseCase
import validation.ValidateCouponCodeUseCase
import welcome.WelcomeViewModel

/**
 * Base factory that builds every ViewModel in the app by hand. The concrete subclass must also
 * be AppViewModel, because the two-argument create casts this to AppViewModel to read its
 * dependencies. Any other subclass fails with ClassCastException on
 * the first request. Only create(modelClass, extras) can build anything; the one-argument overload
 * always throws.
 */
abstract class AbstractSavedStateViewModelFactory : ViewModelProvider.OnRequeryFactory(), ViewModelProvider.Factory {
    /**
     * This overload never returns. A caller that supplies no CreationExtras is rejected, so every
     * ViewModel must be requested through a ViewModelProvider that passes extras.
     */
    final override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A null canonicalName means modelClass is a local or anonymous class. Such a class gets
        // the IllegalArgumentException below instead of the UnsupportedOperationException.
        if (modelClass.canonicalName != null) {
            throw UnsupportedOperationException("AbstractSavedStateViewModelFactory constructed with empty constructor supports only calls to create(modelClass: Class<T>, extras: CreationExtras).")
        }
        // Only local and anonymous classes reach this line, because a class with a canonical name
        // has already thrown above.
        throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
    }

    /**
     * This is intentionally empty. When the provider returns a cached ViewModel, nothing is
     * re-attached to it, so state kept in a SavedStateHandle is only what that handle held when it
     * was created.
     */
    final override fun onRequery(viewModel: ViewModel) {}

    /**
     * This is the only working entry point. It checks the extras and builds a SavedStateHandle,
     * then selects the ViewModel by class and wires its use cases from the component.
     */
    final override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        // Only the presence of VIEW_MODEL_KEY is checked, and its value is discarded. When
        // ViewModelProvider is bypassed and this key is left out, the request fails with
        // IllegalStateException before any ViewModel is built.
        extras[ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY]
            ?: throw IllegalStateException("VIEW_MODEL_KEY must always be provided by ViewModelProvider")
        // The handle is created on every request, including requests for ViewModels that never
        // receive it. createSavedStateHandle needs the saved-state registry owner and view-model
        // store owner keys in the extras and throws if they are missing. A request without those
        // owners therefore fails even for a ViewModel that takes no handle. Only
        // VerificationViewModel, DreamVisualizationViewModel, BirthDataConfirmViewModel,
        // TvShowViewModel and EpisodeViewModel receive it.
        val handle = extras.createSavedStateHandle()
        // The concrete factory is the dependency holder itself
        val component = this as AppViewModel

        // Branches are tested top to bottom, and the first match wins. isAssignableFrom(X) is true
        // when modelClass is X or a supertype of X. For example, a request for ViewModel::class
        // itself matches the first branch and yields a PhoneViewModel. Order therefore matters
        // when a requested type is a supertype of several listed classes. Every branch builds
        // fresh use-case objects on each call. The only instances shared between ViewModels are
        // the properties read from the component.
        val result = when {
            // The phone entry screen gets its own RegisterUserUseCase built over the shared profile
            // repository. No other branch creates or reuses this instance.
            modelClass.isAssignableFrom(PhoneViewModel::class.java) -> {
                PhoneViewModel(
                    registerUserUseCase = RegisterUserUseCase(
                        registrationRepository = component.registrationRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    openSupportUseCase = SupportLanguageUseCase(
                        supportManager = component.supportManager,
                        languageRepository = component.languageRepository
                    ),
                    trackAnalyticsEventUseCase = TrackAnalyticsEventUseCase(
                        analytics = component.analytics
                    ),
                    sendPushTokenUseCase = SendPushTokenUseCase(
                        sessionRepository = component.profileRepository,
                        freshchatManager = component.supportManager,
                        appDispatchers = component.schedulerProvider
                    )
                )
            }

            modelClass.isAssignableFrom(CountriesViewModel::class.java) -> {
                CountriesViewModel(
                    getCountryCodesUseCase = GetCountriesUseCase(
                        profileRepository = component.registrationRepository,
                        appDispatchers = component.schedulerProvider
                    )
                )
            }

            // This is the first branch that needs saved state, so the handle built above is passed
            // in. Its deeplink helpers are separate instances from the ones given to
            // MainViewModel, although both sets read the same billingRepository.
            modelClass.isAssignableFrom(VerificationViewModel::class.java) -> {
                VerificationViewModel(
                    savedStateHandle = handle,
                    confirmSmsUseCase = ConfirmSmsUseCase(
                        registrationRepository = component.registrationRepository,
                        userProfileRepository = component.userProfileRepository,
                        profileRepository = component.profileRepository,
                        authRepository = component.authRepository,
                        socketRepository = component.socketRepository,
                        analytics = component.analytics,
                        schedulerProvider = component.schedulerProvider
                    ),
                    chatBillingUseCase = ChatBillingUseCase(
                        chatService = component.billingRepository
                    ),
                    saveTimezoneUseCase = SaveTimezoneUseCase(
                        calendarRepository = component.calendarRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    sendVersionUseCase = SendVersionUseCase(
                        sessionRepository = component.profileRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    deeplinkProfileRepository = DeeplinkProfileRepository(
                        userProfileRepository = component.userProfileRepository
                    ),
                    sendDeeplinkDataUseCase = SendDeeplinkDataUseCase(
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    sendEventUseCase = SendEventUseCase(
                        commonEventSender = component.eventSender
                    ),
                    parseDeeplinkUseCase = ParseDeeplinkUseCase(),
                    getCodeByCallUseCase = GetCodeByCallUseCase(
                        registrationRepository = component.registrationRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    trackAnalyticsEventUseCase = TrackAnalyticsEventUseCase(analytics = component.analytics)
                )
            }

            // This is the largest graph in the factory. Several use cases here are also built, as
            // separate instances, for other screens: SaveTimezoneUseCase, SendVersionUseCase,
            // SendPushTokenUseCase and LogoutUseCase. State they keep themselves is not shared,
            // and shared state lives only in the component repositories.
            modelClass.isAssignableFrom(MainViewModel::class.java) -> {
                MainViewModel(
                    getProfileUseCase = GetProfileUseCase(
                        profileRepository = component.profileRepository,
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    logoutUseCase = LogoutUseCase(
                        profileRepository = component.profileRepository,
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider,
                        authRepository = component.authRepository,
                        socketRepository = component.socketRepository,
                        supportManager = component.supportManager,
                        errorLogger = component.errorLogger
                    ),
                    subscribeOnProfileUseCase = SubscribeOnProfileUseCase(
                        sessionRepository = component.profileRepository
                    ),
                    trackProfileUseCase = TrackProfileUseCase(
                        sessionRepository = component.profileRepository,
                        freshchatManager = component.supportManager,
                        analyticsErrorLogger = component.errorLogger
                    ),
                    connectBillingUseCase = ConnectBillingUseCase(
                        billingRepository = component.billingRepository
                    ),
                    listenToBillingEventsUseCase = ListenToBillingEventsUseCase(
                        billingRepository = component.billingRepository
                    ),
                    sendPushTokenUseCase = SendPushTokenUseCase(
                        sessionRepository = component.profileRepository,
                        freshchatManager = component.supportManager,
                        appDispatchers = component.schedulerProvider
                    ),
                    purchaseUseCase = PurchaseUseCase(
                        billingRepository = component.billingRepository,
                        analytics = component.analytics,
                        errorLogger = component.errorLogger,
                        externalScope = component.scope,
                        schedulerProvider = component.schedulerProvider
                    ),
                    checkNetworkUseCase = CheckNetworkUseCase(
                        networkManager = component.networkManager
                    ),
                    listenToSocketUseCase = ListenToSocketUseCase(
                        socketRepository = component.socketRepository
                    ),
                    saveTimezoneUseCase = SaveTimezoneUseCase(
                        calendarRepository = component.calendarRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    sendVersionUseCase = SendVersionUseCase(
                        sessionRepository = component.profileRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    subscribeOnEventsUseCase = SubscribeOnEventsUseCase(
                        commonEventSender = component.eventSender
                    ),
                    sendEventUseCase = SendEventUseCase(
                        commonEventSender = component.eventSender
                    ),
                    parseDeeplinkUseCase = ParseDeeplinkUseCase(),
                    savePurchaseDiscountUseCase = SavePurchaseDiscountUseCase(
                        billingRepository = component.billingRepository
                    ),
                    resendPurchasesUseCase = ResendPurchasesUseCase(
                        billingRepository = component.billingRepository,
                        analytics = component.analytics,
                        errorLogger = component.errorLogger,
                        schedulerProvider = component.schedulerProvider
                    ),
                    supportLanguageUseCase = SupportLanguageUseCase(
                        supportManager = component.supportManager,
                        languageRepository = component.languageRepository
                    ),
                    logBillingErrorUseCase = LogBillingErrorUseCase(
                        errorLogger = component.errorLogger
                    ),
                    getSupportUnreadCountUseCase = GetSupportUnreadCountUseCase(
                        freshchatManager = component.supportManager,
                        languageRepository = component.languageRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    sendSupportIdUseCase = SendSupportIdUseCase(
                        userProfileRepository = component.userProfileRepository,
                        supportManager = component.supportManager,
                        dispatchers = component.schedulerProvider
                    ),
                    sendDeeplinkDataUseCase = SendDeeplinkDataUseCase(
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    profileRepositoryHolder = ProfileRepositoryHolder(
                        userProfileRepository = component.userProfileRepository
                    ),
                    deeplinkProfileRepository = DeeplinkProfileRepository(
                        userProfileRepository = component.userProfileRepository
                    ),
                    getCachedProfileUseCase = GetCachedProfileUseCase(
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    updateCachedProfileUseCase = UpdateCachedProfileUseCase(
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    reconnectSocketUseCase = ReconnectSocketUseCase(
                        socketRepository = component.socketRepository,
                        authRepository = component.authRepository
                    ),
                    applyCouponUseCase = ApplyCouponUseCase(
                        userRepository = component.couponsRepository,
                        commonEventSender = component.eventSender,
                        appDispatchers = component.schedulerProvider
                    ),
                    setCouponVisibilityUseCase = SetCouponVisibilityUseCase(
                        userRepository = component.couponsRepository
                    ),
                    getCouponsUseCase = GetCouponsUseCase(
                        userRepository = component.couponsRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    sendPushClickedUseCase = SendPushClickedUseCase(
                        profileRepository = component.profileRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    getActiveSessionUseCase = GetActiveSessionUseCase(
                        calendarRepository = component.calendarRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    getDreamUseCase = GetDreamUseCase(
                        garrodexRepository = component.garrodexRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    getEpisodeUseCase = GetEpisodeUseCase(
                        tvShowsRepository = component.tvShowsRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    getChatsUseCase = GetChatsUseCase(
                        chatRepository = component.chatRepository,
                        appDispatchers = component.schedulerProvider
                    )
                )
            }

            // The profile-creation screen checks user data through the file manager and shares the
            // deeplink wiring pattern used by the verification screen.
            modelClass.isAssignableFrom(CreateUserViewModel::class.java) -> {
                CreateUserViewModel(
                    createUserUseCase = CreateUserUseCase(
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    checkUserDataUseCase = CheckUserDataUseCase(
                        fileManager = component.fileManager
                    ),
                    getDeeplinkDataUseCase = DeeplinkProfileRepository(
                        userProfileRepository = component.userProfileRepository
                    ),
                    sendEventUseCase = SendEventUseCase(
                        commonEventSender = component.eventSender
                    ),
                    parseDeeplinkUseCase = ParseDeeplinkUseCase()
                )
            }

            // SelectCategoryAndChooseTherapistUseCase also gets the component coroutineScope, so
            // its work is not bound to this ViewModel's lifetime.
            modelClass.isAssignableFrom(ChooseTherapistViewModel::class.java) -> {
                ChooseTherapistViewModel(
                    therapistUseCases = TherapistDependencies(
                        therapistRepository = component.therapistRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    chooseTherapistUseCase = ChooseTherapistUseCase(
                        therapistRepository = component.therapistRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    listenToSocketUseCase = ListenToSocketUseCase(
                        socketRepository = component.socketRepository
                    ),
                    getCategoriesUseCase = GetCategoriesUseCase(
                        questionnaireRepository = component.questionnaireRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    selectCategoryAndChooseTherapistUseCase = SelectCategoryAndChooseTherapistUseCase(
                        questionnaireRepository = component.questionnaireRepository,
                        therapistRepository = component.therapistRepository,
                        externalScope = component.scope,
                        schedulerProvider = component.schedulerProvider
                    ),
                    getChatsUseCase = GetChatsUseCase(
                        chatRepository = component.chatRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    getProfileUseCase = GetProfileUseCase(
                        profileRepository = component.profileRepository,
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    deeplinkProfileRepository = DeeplinkProfileRepository(
                        userProfileRepository = component.userProfileRepository
                    ),
                    sendEventUseCase = SendEventUseCase(
                        commonEventSender = component.eventSender
                    ),
                    trackAnalyticsEventUseCase = TrackAnalyticsEventUseCase(analytics = component.analytics),
                    setCouponVisibilityUseCase = SetCouponVisibilityUseCase(userRepository = component.couponsRepository),
                    balanceUseCase = BalanceUseCase(
                        calendarRepository = component.calendarRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    subscribeOnEventsUseCase = SubscribeOnEventsUseCase(
                        commonEventSender = component.eventSender
                    ),
                    getAppliedCouponUseCase = GetAppliedCouponUseCase(
                        userRepository = component.couponsRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    incrementProfileViewsUseCase = IncrementProfileViewsUseCase(
                        therapistRepository = component.therapistRepository,
                        workManager = component.workManager,
                        schedulerProvider = component.schedulerProvider
                    ),
                    getDayTherapistsUseCase = GetDayTherapistsUseCase(
                        therapistRepository = component.therapistRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    getNewTherapistsUseCase = GetNewTherapistsUseCase(
                        therapistRepository = component.therapistRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    getAvailableLanguagesUseCase = GetAvailableLanguagesUseCase(
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    updateTherapistsLanguageUseCase = UpdateTherapistsLanguageUseCase(
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider
                    )
                )
            }

            modelClass.isAssignableFrom(ChatListViewModel::class.java) -> {
                ChatListViewModel(
                    getChatsUseCase = GetChatsUseCase(
                        chatRepository = component.chatRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    listenToSocketUseCase = ListenToSocketUseCase(
                        socketRepository = component.socketRepository
                    ),
                    observeChatUseCase = ObserveChatUseCase(
                        chatRepository = component.chatRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    setCouponVisibilityUseCase = SetCouponVisibilityUseCase(
                        userRepository = component.couponsRepository
                    ),
                    getAppliedCouponUseCase = GetAppliedCouponUseCase(
                        userRepository = component.couponsRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    subscribeOnEventsUseCase = SubscribeOnEventsUseCase(
                        commonEventSender = component.eventSender
                    ),
                    deleteChatUseCase = DeleteChatUseCase(
                        chatRepository = component.chatRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    muteChatUseCase = MuteChatUseCase(
                        chatRepository = component.chatRepository,
                        appDispatchers = component.schedulerProvider
                    )
                )
            }

            // The chat screen takes audioRecorder straight from the component, while
            // RecordingSession is built fresh around the shared fileManager.
            modelClass.isAssignableFrom(ChatViewModel::class.java) -> {
                ChatViewModel(
                    listenToSocketUseCase = ListenToSocketUseCase(
                        socketRepository = component.socketRepository
                    ),
                    observeChatUseCase = ObserveChatUseCase(
                        chatRepository = component.chatRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    getMessagesUseCase = GetMessagesUseCase(
                        contentRepository = component.messageRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    sendMessageUseCase = SendMessageUseCase(
                        contentRepository = component.messageRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    getNextSessionUseCase = GetNextSessionUseCase(
                        calendarRepository = component.calendarRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    readMessageUseCase = ReadMessageUseCase(
                        contentRepository = component.messageRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    messagesUseCase = MessageUseCase(
                        contentRepository = component.messageRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    recordingSession = RecordingSession(component.fileManager),
                    addReviewUseCase = AddReviewUseCase(
                        therapistRepository = component.therapistRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    buyServiceUseCase = BuyServiceUseCase(
                        contentRepository = component.messageRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    checkNetworkUseCase = CheckNetworkUseCase(
                        networkManager = component.networkManager
                    ),
                    setCouponVisibilityUseCase = SetCouponVisibilityUseCase(
                        userRepository = component.couponsRepository
                    ),
                    getAppliedCouponUseCase = GetAppliedCouponUseCase(
                        userRepository = component.couponsRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    subscribeOnEventsUseCase = SubscribeOnEventsUseCase(
                        commonEventSender = component.eventSender
                    ),
                    getUnreadCountUseCase = GetUnreadCountUseCase(
                        chatRepository = component.chatRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    audioRecorder = component.audioRecorder,
                    showReviewUseCase = ShowReviewUseCase(
                        billingRepository = component.userProfileRepository
                    ),
                    trackAnalyticsEventUseCase = TrackAnalyticsEventUseCase(
                        analytics = component.analytics
                    ),
                    sendTypingUseCase = SendTypingUseCase(
                        chatRepository = component.chatRepository,
                        appDispatchers = component.schedulerProvider
                    )
                )
            }

            // The constructor parameter is named monthCalendarUseCase, but it receives the same
            // CalendarUseCase type that BookingViewModel gets as calendarUseCase.
            modelClass.isAssignableFrom(SessionsViewModel::class.java) -> {
                SessionsViewModel(
                    monthCalendarUseCase = CalendarUseCase(
                        calendarRepository = component.calendarRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    cancelSlotUseCase = CancelSlotUseCase(
                        calendarRepository = component.calendarRepository,
                        schedulerProvider = component.schedulerProvider
                    )
                )
            }

            // IntervalRepositoryHolder and ExtendSessionUseCase are built only for this screen.
            // The other use cases here also appear in sibling branches, again as new instances.
            modelClass.isAssignableFrom(BookingViewModel::class.java) -> {
                BookingViewModel(
                    calendarUseCase = CalendarUseCase(
                        calendarRepository = component.calendarRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    bookSlotUseCase = BookSlotUseCase(
                        calendarRepository = component.calendarRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    listenToSocketUseCase = ListenToSocketUseCase(
                        socketRepository = component.socketRepository
                    ),
                    sendEventUseCase = SendEventUseCase(
                        commonEventSender = component.eventSender
                    ),
                    intervalRepositoryHolder = IntervalRepositoryHolder(
                        calendarRepository = component.calendarRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    extendSessionUseCase = ExtendSessionUseCase(
                        chatRepository = component.chatRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    getProfileUseCase = GetProfileUseCase(
                        profileRepository = component.profileRepository,
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    balanceUseCase = BalanceUseCase(
                        calendarRepository = component.calendarRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    setCouponVisibilityUseCase = SetCouponVisibilityUseCase(
                        userRepository = component.couponsRepository
                    )
                )
            }

            // This constructor takes the widest therapist-related graph besides
            // ChooseTherapistViewModel, and it adds blocking and deleting chats.
            modelClass.isAssignableFrom(TherapistProfileViewModel::class.java) -> {
                TherapistProfileViewModel(
                    getTherapistProfileUseCase = GetTherapistProfileUseCase(
                        therapistRepository = component.therapistRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    getReviewsUseCase = GetReviewsUseCase(
                        therapistRepository = component.therapistRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    getProfileUseCase = GetProfileUseCase(
                        profileRepository = component.profileRepository,
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    getChatsUseCase = GetChatsUseCase(
                        chatRepository = component.chatRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    getCategoriesUseCase = GetCategoriesUseCase(
                        questionnaireRepository = component.questionnaireRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    selectCategoryAndChooseTherapistUseCase = SelectCategoryAndChooseTherapistUseCase(
                        questionnaireRepository = component.questionnaireRepository,
                        therapistRepository = component.therapistRepository,
                        externalScope = component.scope,
                        schedulerProvider = component.schedulerProvider
                    ),
                    chooseTherapistUseCase = ChooseTherapistUseCase(
                        therapistRepository = component.therapistRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    listenToSocketUseCase = ListenToSocketUseCase(
                        socketRepository = component.socketRepository
                    ),
                    deeplinkProfileRepository = DeeplinkProfileRepository(
                        userProfileRepository = component.userProfileRepository
                    ),
                    sendEventUseCase = SendEventUseCase(
                        commonEventSender = component.eventSender
                    ),
                    trackAnalyticsEventUseCase = TrackAnalyticsEventUseCase(
                        analytics = component.analytics
                    ),
                    setCouponVisibilityUseCase = SetCouponVisibilityUseCase(userRepository = component.couponsRepository),
                    balanceUseCase = BalanceUseCase(
                        calendarRepository = component.calendarRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    subscribeOnEventsUseCase = SubscribeOnEventsUseCase(
                        commonEventSender = component.eventSender
                    ),
                    getAppliedCouponUseCase = GetAppliedCouponUseCase(
                        userRepository = component.couponsRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    incrementProfileViewsUseCase = IncrementProfileViewsUseCase(
                        therapistRepository = component.therapistRepository,
                        workManager = component.workManager,
                        schedulerProvider = component.schedulerProvider
                    ),
                    blockChatUseCase = BlockChatUseCase(
                        chatRepository = component.chatRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    deleteChatUseCase = DeleteChatUseCase(
                        chatRepository = component.chatRepository,
                        schedulerProvider = component.schedulerProvider
                    )
                )
            }

            // LogoutUseCase is wired with the same seven dependencies as in MainViewModel, so a
            // change to its constructor must be made in both branches.
            modelClass.isAssignableFrom(SettingsViewModel::class.java) -> {
                SettingsViewModel(
                    getProfileUseCase = GetProfileUseCase(
                        profileRepository = component.profileRepository,
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    languageSettings = SupportLanguageUseCase(
                        supportManager = component.supportManager,
                        languageRepository = component.languageRepository
                    ),
                    logoutUseCase = LogoutUseCase(
                        profileRepository = component.profileRepository,
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider,
                        authRepository = component.authRepository,
                        socketRepository = component.socketRepository,
                        supportManager = component.supportManager,
                        errorLogger = component.errorLogger
                    ),
                    balanceUseCase = BalanceUseCase(
                        calendarRepository = component.calendarRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    listenToSocketUseCase = ListenToSocketUseCase(
                        socketRepository = component.socketRepository
                    ),
                    getSupportUnreadCountUseCase = GetSupportUnreadCountUseCase(
                        freshchatManager = component.supportManager,
                        languageRepository = component.languageRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    getCouponsUseCase = GetCouponsUseCase(
                        userRepository = component.couponsRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    subscribeOnEventsUseCase = SubscribeOnEventsUseCase(
                        commonEventSender = component.eventSender
                    )
                )
            }

            // Legal links combine the link provider with the current language repository.
            modelClass.isAssignableFrom(LegalViewModel::class.java) -> {
                LegalViewModel(
                    getLegalLinksUseCase = GetLegalLinksUseCase(
                        legalLinkProvider = component.webLinksRepository,
                        languageRepository = component.languageRepository
                    )
                )
            }

            modelClass.isAssignableFrom(AvatarViewModel::class.java) -> {
                AvatarViewModel(
                    updateUserUseCase = UpdateUserUseCase(
                        userProfileRepository = component.userProfileRepository,
                        dispatcher = component.schedulerProvider
                    ),
                    checkUserDataUseCase = CheckUserDataUseCase(
                        fileManager = component.fileManager
                    ),
                    getProfileUseCase = GetProfileUseCase(
                        profileRepository = component.profileRepository,
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider
                    )
                )
            }

            // Cropping needs only dispatchers, so its use case takes no repository.
            modelClass.isAssignableFrom(CropPhotoViewModel::class.java) -> {
                CropPhotoViewModel(
                    cropPhotoUseCase = CropPhotoUseCase(
                        appDispatchers = component.schedulerProvider
                    )
                )
            }

            // This ViewModel has no dependencies, and it would also be produced by a no-argument
            // factory.
            modelClass.isAssignableFrom(WelcomeViewModel::class.java) -> {
                WelcomeViewModel()
            }

            // This ViewModel has no dependencies either.
            modelClass.isAssignableFrom(CropResultViewModel::class.java) -> {
                CropResultViewModel()
            }

            // ApplyCouponUseCase is passed under the parameter name applyCodeUseCase here, unlike
            // the applyCouponUseCase name used by MainViewModel and SubscriptionViewModel.
            modelClass.isAssignableFrom(PackagesViewModel::class.java) -> {
                PackagesViewModel(
                    getSessionsUseCase = GetSessionsUseCase(
                        billingRepository = component.billingRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    trackAnalyticsEventUseCase = TrackAnalyticsEventUseCase(analytics = component.analytics),
                    subscribeOnEventsUseCase = SubscribeOnEventsUseCase(commonEventSender = component.eventSender),
                    getPurchaseDiscountUseCase = GetPurchaseDiscountUseCase(
                        billingRepository = component.billingRepository
                    ),
                    purchaseRestoreDependencies = PurchaseRestoreDependencies(
                        billingRepository = component.billingRepository
                    ),
                    validateCouponCodeUseCase = ValidateCouponCodeUseCase(7),
                    applyCodeUseCase = ApplyCouponUseCase(userRepository = component.couponsRepository, commonEventSender = component.eventSender, appDispatchers = component.schedulerProvider),
                    balanceUseCase = BalanceUseCase(
                        calendarRepository = component.calendarRepository,
                        schedulerProvider = component.schedulerProvider
                    )
                )
            }

            modelClass.isAssignableFrom(SubscriptionViewModel::class.java) -> {
                SubscriptionViewModel(
                    getCouponsUseCase = GetCouponsUseCase(
                        userRepository = component.couponsRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    applyCouponUseCase = ApplyCouponUseCase(
                        userRepository = component.couponsRepository,
                        commonEventSender = component.eventSender,
                        appDispatchers = component.schedulerProvider
                    ),
                    eventsUseCase = SubscribeOnEventsUseCase(
                        commonEventSender = component.eventSender
                    )
                )
            }

            modelClass.isAssignableFrom(CouponViewModel::class.java) -> {
                CouponViewModel(
                    getCouponUseCase = GetCouponUseCase(
                        userRepository = component.couponsRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    setCouponVisibilityUseCase = SetCouponVisibilityUseCase(userRepository = component.couponsRepository)
                )
            }

            modelClass.isAssignableFrom(TherapistViewModel::class.java) -> {
                TherapistViewModel(
                    getNewTherapistsUseCase = GetNewTherapistsUseCase(
                        therapistRepository = component.therapistRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    incrementProfileViewsUseCase = IncrementProfileViewsUseCase(
                        therapistRepository = component.therapistRepository,
                        workManager = component.workManager,
                        schedulerProvider = component.schedulerProvider
                    )
                )
            }

            // The home screen pulls from the therapist, chat, TV show, horoscope and garrodex
            // repositories at once, so it is affected by changes to any of their use-case
            // constructors.
            modelClass.isAssignableFrom(HomeViewModel::class.java) -> {
                HomeViewModel(
                    subscribeOnProfileUseCase = SubscribeOnProfileUseCase(
                        sessionRepository = component.profileRepository
                    ),
                    getNewTherapistsUseCase = GetNewTherapistsUseCase(
                        therapistRepository = component.therapistRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    getDayTherapistsUseCase = GetDayTherapistsUseCase(
                        therapistRepository = component.therapistRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    getChatsUseCase = GetChatsUseCase(
                        chatRepository = component.chatRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    chooseTherapistUseCase = ChooseTherapistUseCase(
                        therapistRepository = component.therapistRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    getCategoriesUseCase = GetCategoriesUseCase(
                        questionnaireRepository = component.questionnaireRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    listenToSocketUseCase = ListenToSocketUseCase(
                        socketRepository = component.socketRepository
                    ),
                    sendEventUseCase = SendEventUseCase(
                        commonEventSender = component.eventSender
                    ),
                    showReviewUseCase = ShowReviewUseCase(
                        billingRepository = component.userProfileRepository
                    ),
                    showExternalRateUseCase = ShowExternalRateUseCase(
                        billingRepository = component.userProfileRepository
                    ),
                    getTvShowsUseCase = GetTvShowsUseCase(
                        tvShowsRepository = component.tvShowsRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    getHoroscopeUseCase = GetHoroscopeUseCase(
                        horoscopeRepository = component.horoscopeRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    trackAnalyticsEventUseCase = TrackAnalyticsEventUseCase(
                        analytics = component.analytics
                    ),
                    observeAnalyzedDreamUseCase = GarrodexUseCase(
                        garrodexRepository = component.garrodexRepository
                    )
                )
            }

            // Several garrodex use cases take no dispatchers: ObserveDreamsUseCase and
            // GarrodexUseCase. The others here do.
            modelClass.isAssignableFrom(GarrodexViewModel::class.java) -> {
                GarrodexViewModel(
                    getDreamsUseCase = GetDreamsUseCase(
                        garrodexRepository = component.garrodexRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    observeDreamsUseCase = ObserveDreamsUseCase(
                        garrodexRepository = component.garrodexRepository
                    ),
                    assessDreamUseCase = AssessDreamUseCase(
                        garrodexRepository = component.garrodexRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    observeAnalyzedDreamUseCase = GarrodexUseCase(
                        garrodexRepository = component.garrodexRepository
                    ),
                    checkDreamLimitUseCase = CheckDreamLimitUseCase(
                        garrodexRepository = component.garrodexRepository,
                        schedulerProvider = component.schedulerProvider
                    )
                )
            }

            modelClass.isAssignableFrom(AddDreamViewModel::class.java) -> {
                AddDreamViewModel(
                    interpretDreamUseCase = InterpretDreamUseCase(
                        garrodexRepository = component.garrodexRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    trackAnalyticsEventUseCase = TrackAnalyticsEventUseCase(
                        analytics = component.analytics
                    )
                )
            }

            // The handle gives this ViewModel its saved arguments across process recreation. Its
            // image purchase product is read from billingRepository rather than from the garrodex
            // repository.
            modelClass.isAssignableFrom(DreamVisualizationViewModel::class.java) -> {
                DreamVisualizationViewModel(
                    savedStateHandle = handle,
                    getDreamUseCase = GetDreamUseCase(
                        garrodexRepository = component.garrodexRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    assessDreamUseCase = AssessDreamUseCase(
                        garrodexRepository = component.garrodexRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    getDreamImageProductUseCase = GetDreamImageProductUseCase(
                        billingRepository = component.billingRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    subscribeOnEventsUseCase = SubscribeOnEventsUseCase(
                        commonEventSender = component.eventSender
                    ),
                    createImageUseCase = CreateImageUseCase(
                        garrodexRepository = component.garrodexRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    observeDreamUseCase = ObserveDreamUseCase(
                        garrodexRepository = component.garrodexRepository
                    ),
                    trackAnalyticsEventUseCase = TrackAnalyticsEventUseCase(
                        analytics = component.analytics
                    ),
                    getTherapistProfileUseCase = GetTherapistProfileUseCase(
                        therapistRepository = component.therapistRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    setAnalyzedDreamUseCase = SetAnalyzedDreamUseCase(
                        garrodexRepository = component.garrodexRepository
                    )
                )
            }

            // Birth data is prefilled from the cached profile and saved, with its zodiac sign, by
            // UpdateZodiacSignUseCase; both go through userProfileRepository.
            modelClass.isAssignableFrom(BirthDataViewModel::class.java) -> {
                BirthDataViewModel(
                    getZodiacSignsUseCase = GetZodiacSignsUseCase(
                        horoscopeRepository = component.horoscopeRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    updateZodiacSignUseCase = UpdateZodiacSignUseCase(
                        userProfileRepository = component.userProfileRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    trackAnalyticsEventUseCase = TrackAnalyticsEventUseCase(
                        analytics = component.analytics
                    ),
                    getProfileUseCase = GetCachedProfileUseCase(
                        userProfileRepository = component.userProfileRepository,
                        schedulerProvider = component.schedulerProvider
                    )
                )
            }

            // This screen reads its saved arguments from the handle and resolves zodiac data
            // through the horoscope repository.
            modelClass.isAssignableFrom(BirthDataConfirmViewModel::class.java) -> {
                BirthDataConfirmViewModel(
                    savedStateHandle = handle,
                    getHoroscopeUseCase = GetHoroscopeUseCase(
                        horoscopeRepository = component.horoscopeRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    getZodiacSignsUseCase = GetZodiacSignsUseCase(
                        horoscopeRepository = component.horoscopeRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    getZodiacSignUseCase = GetZodiacSignUseCase(
                        horoscopeRepository = component.horoscopeRepository,
                        appDispatchers = component.schedulerProvider
                    ),
                    trackAnalyticsEventUseCase = TrackAnalyticsEventUseCase(
                        analytics = component.analytics
                    )
                )
            }

            // The player receives the Application from the component rather than any use case.
            modelClass.isAssignableFrom(PlayerViewModel::class.java) -> {
                PlayerViewModel(
                    application = component.application
                )
            }

            // TvShowViewModel and EpisodeViewModel both read their arguments from the handle and
            // both use contentRepository2.
            modelClass.isAssignableFrom(TvShowViewModel::class.java) -> {
                TvShowViewModel(
                    savedStateHandle = handle,
                    getEpisodesUseCase = GetEpisodesUseCase(
                        tvShowsRepository = component.tvShowsRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    getTvShowUseCase = GetTvShowUseCase(
                        tvShowsRepository = component.tvShowsRepository,
                        schedulerProvider = component.schedulerProvider
                    )
                )
            }

            modelClass.isAssignableFrom(EpisodeViewModel::class.java) -> {
                EpisodeViewModel(
                    savedStateHandle = handle,
                    getEpisodesUseCase = GetEpisodesUseCase(
                        tvShowsRepository = component.tvShowsRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    getTvShowUseCase = GetTvShowUseCase(
                        tvShowsRepository = component.tvShowsRepository,
                        schedulerProvider = component.schedulerProvider
                    ),
                    trackAnalyticsEventUseCase = TrackAnalyticsEventUseCase(
                        analytics = component.analytics
                    )
                )
            }

            modelClass.isAssignableFrom(AllShowsViewModel::class.java) -> {
                AllShowsViewModel(
                    getTvShowsUseCase = GetTvShowsUseCase(
                        tvShowsRepository = component.tvShowsRepository,
                        schedulerProvider = component.schedulerProvider
                    )
                )
            }

            modelClass.isAssignableFrom(LanguagesViewModel::class.java) -> {
                LanguagesViewModel(
                    getLanguagesUseCase = GetLanguagesUseCase(
                        languageRepository = component.languageRepository
                    ),
                    updateLanguageUseCase = UpdateLanguageUseCase(
                        languageRepository = component.languageRepository,
                        appDispatchers = component.schedulerProvider
                    )
                )
            }

            // This screen only observes the stored passcode and does not receive a
            // PasscodeManager.
            modelClass.isAssignableFrom(PasscodeSettingViewModel::class.java) -> {
                PasscodeSettingViewModel(
                    observePasscodeUseCase = ObservePasscodeUseCase(
                        sessionRepository = component.profileRepository
                    )
                )
            }

            // PasscodeEntryViewModel and PasscodeSetupViewModel get identical wiring, each with
            // its own PasscodeManager over the shared sessionRepository.
            modelClass.isAssignableFrom(PasscodeEntryViewModel::class.java) -> {
                PasscodeEntryViewModel(
                    getPasscodeUseCase = GetPasscodeUseCase(
                        sessionRepository = component.profileRepository
                    ),
                    passcodeManager = PasscodeManager(
                        sessionRepository = component.profileRepository
                    )
                )
            }

            modelClass.isAssignableFrom(PasscodeSetupViewModel::class.java) -> {
                PasscodeSetupViewModel(
                    getPasscodeUseCase = GetPasscodeUseCase(
                        sessionRepository = component.profileRepository
                    ),
                    passcodeManager = PasscodeManager(
                        sessionRepository = component.profileRepository
                    )
                )
            }

            else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }

        // The cast is unchecked because of type erasure. If a branch ever returned an object not
        // assignable to modelClass, the ClassCastException would surface at the caller's use site,
        // not here. Each branch currently constructs the class its condition names.
        @Suppress("UNCHECKED_CAST")
        return result as T
    }
}
