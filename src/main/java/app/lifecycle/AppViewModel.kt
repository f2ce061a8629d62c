/*
 * Holds repositories, managers and services as constructor properties and extends
 * AbstractSavedStateViewModelFactory, so one instance can be passed wherever that factory type is
 * expected. Most dependencies are public vals exposed exactly as received. Application, scope and
 * schedulerProvider are plain constructor parameters, re-exposed below under wider types.
 * Consumers therefore see only the Application, CoroutineScope and AppDispatchers contracts rather
 * than the concrete App, AppScope and DefaultDispatchers.
 */
package app.lifecycle

import android.app.Application
import app.dispatchers.DefaultDispatchers
import app.dispatchers.AppDispatchers as SchedulerProvider
import storage.FileManager
import app.media2.AudioRecorder
import app.scope.AppScope
import androidx.work.WorkManager
import analytics.Analytics
import analytics.AnalyticsErrorLogger
import kotlinx.coroutines.CoroutineScope
import net.zennorel.App
import net.zennorel.data.source.local.CommonEventSender
import net.zennorel.data.source.local.NetworkManager
import net.zennorel.data.source.remote.FreshchatManager
import net.zennorel.data.source.repositories.AuthRepository
import net.zennorel.data.source.repositories.BillingRepository
import net.zennorel.data.source.repositories.CalendarRepository
import net.zennorel.data.source.repositories.ChatRepository
import net.zennorel.data.source.repositories.CouponsRepository
import net.zennorel.data.source.repositories.GarrodexRepository
import net.zennorel.data.source.repositories.HoroscopeRepository
import net.zennorel.data.source.repositories.LanguageRepository
import net.zennorel.data.source.repositories.LegalLinkProvider
import net.zennorel.data.source.repositories.MessageRepository
import net.zennorel.data.source.repositories.ProfileRepository
import net.zennorel.data.source.repositories.QuestionnaireRepository
import net.zennorel.data.source.repositories.RegistrationRepository
import net.zennorel.data.source.repositories.SocketRepository
import net.zennorel.data.source.repositories.TherapistRepository
import net.zennorel.data.source.repositories.TvShowsRepository
import net.zennorel.data.source.repositories.UserProfileRepository

/**
 * Exposes each dependency as a public property; as the view-model factory it builds every
 * ViewModel from them.
 */
class AppViewModel(
    application: App,
    val userProfileRepository: UserProfileRepository,
    val authRepository: AuthRepository,
    val profileRepository: ProfileRepository,
    val socketRepository: SocketRepository,
    val registrationRepository: RegistrationRepository,
    val questionnaireRepository: QuestionnaireRepository,
    val therapistRepository: TherapistRepository,
    val chatRepository: ChatRepository,
    val supportManager: FreshchatManager,
    val messageRepository: MessageRepository,
    val calendarRepository: CalendarRepository,
    val webLinksRepository: LegalLinkProvider,
    val billingRepository: BillingRepository,
    val couponsRepository: CouponsRepository,
    val garrodexRepository: GarrodexRepository,
    val horoscopeRepository: HoroscopeRepository,
    val tvShowsRepository: TvShowsRepository,
    val languageRepository: LanguageRepository,
    val analytics: Analytics,
    val networkManager: NetworkManager,
    val fileManager: FileManager,
    val eventSender: CommonEventSender,
    val errorLogger: AnalyticsErrorLogger,
    val workManager: WorkManager,
    scope: AppScope,
    val audioRecorder: AudioRecorder,
    schedulerProvider: DefaultDispatchers
) : AbstractSavedStateViewModelFactory() {
    /**
     * This assignment compiles only because App is an Application subclass. Readers of this
     * property cannot reach App-specific members such as tag or currentActivity without a cast.
     */
    val application: Application = application
    /**
     * This is the same AppScope object that was passed in, typed as CoroutineScope, so coroutines
     * launched on it are bound to that scope's job and cancellation.
     */
    val scope: CoroutineScope = scope
    /**
     * SchedulerProvider is an import alias for AppDispatchers, so the DefaultDispatchers argument
     * is stored under that supertype. AppLifecycleObserver hands the same DefaultDispatchers to
     * SendStatisticsUseCase.
     */
    val schedulerProvider: SchedulerProvider = schedulerProvider
}
