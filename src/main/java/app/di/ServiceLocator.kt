/*
 * Creates the app's data sources, network services, managers and repositories on first request,
 * caches each one, and returns the same instance on every later call. Most repositories are built
 * from getRemoteDataSource and getLocalDataSource, so they share one Room database, one
 * preferences helper and one set of Retrofit services. Several getters also reuse or create
 * managers stored in fields that other getters share. The getters lock on the object itself, and
 * JVM monitors are reentrant, so a getter can call another locked getter such as getLocaleManager
 * while it holds the lock. Arguments such as a context or a coroutine scope only matter on the
 * call that creates an instance; later calls return the cached object and ignore them.
 */
package app.di

import analytics.Analytics
import analytics.AnalyticsErrorLogger
import android.content.Context
import androidx.room.Room
import androidx.work.WorkManager
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.google.gson.Gson
import io.sentry.android.core.AndroidLogger
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import net.zennorel.App
import net.zennorel.BuildConfig
import net.zennorel.R
import net.zennorel.data.source.billing.BillingManager
import net.zennorel.data.source.local.CommonEventSender
import net.zennorel.data.source.local.DeviceInfo
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.local.LocalDataSourceImpl
import net.zennorel.data.source.local.LocaleManager
import net.zennorel.data.source.local.NetworkManager
import net.zennorel.data.source.local.database.AppDatabase
import net.zennorel.data.source.local.preferences.PreferencesHelper
import net.zennorel.data.source.remote.BearerAuthInterceptor
import net.zennorel.data.source.remote.DreamRestService
import net.zennorel.data.source.remote.FreshchatManager
import net.zennorel.data.source.remote.GlideBitmapSource
import net.zennorel.data.source.remote.HoroscopeRestService
import net.zennorel.data.source.remote.RemoteApi
import net.zennorel.data.source.remote.RemoteDataSourceImpl
import net.zennorel.data.source.remote.RestService
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.data.source.remote.SocketManager
import net.zennorel.data.source.remote.TimeoutInterceptor
import net.zennorel.data.source.remote.TokenAuthInterceptor
import net.zennorel.data.source.remote.TokenAuthenticator
import net.zennorel.data.source.remote.VersionHeaderInterceptor
import net.zennorel.data.source.repositories.AuthRepository
import net.zennorel.data.source.repositories.AuthRepositoryImpl
import net.zennorel.data.source.repositories.BillingRepository
import net.zennorel.data.source.repositories.BillingRepositoryImpl
import net.zennorel.data.source.repositories.CalendarRepository
import net.zennorel.data.source.repositories.CalendarRepositoryImpl
import net.zennorel.data.source.repositories.ChatRepository
import net.zennorel.data.source.repositories.ChatRepositoryImpl
import net.zennorel.data.source.repositories.CouponsRepository
import net.zennorel.data.source.repositories.CouponsRepositoryImpl
import net.zennorel.data.source.repositories.GarrodexRepository
import net.zennorel.data.source.repositories.GarrodexRepositoryImpl
import net.zennorel.data.source.repositories.HoroscopeRepository
import net.zennorel.data.source.repositories.HoroscopeRepositoryImpl
import net.zennorel.data.source.repositories.LanguageRepository
import net.zennorel.data.source.repositories.LanguageRepositoryImpl
import net.zennorel.data.source.repositories.LegalLinkProvider
import net.zennorel.data.source.repositories.LegalLinkProviderImpl
import net.zennorel.data.source.repositories.MessageRepository
import net.zennorel.data.source.repositories.MessageRepositoryImpl
import net.zennorel.data.source.repositories.ProfileRepository
import net.zennorel.data.source.repositories.ProfileRepositoryImpl
import net.zennorel.data.source.repositories.QuestionnaireRepository
import net.zennorel.data.source.repositories.QuestionnaireRepositoryImpl
import net.zennorel.data.source.repositories.RegistrationRepository
import net.zennorel.data.source.repositories.RegistrationRepositoryImpl
import net.zennorel.data.source.repositories.SocketRepository
import net.zennorel.data.source.repositories.SocketRepositoryImpl
import net.zennorel.data.source.repositories.TherapistRepository
import net.zennorel.data.source.repositories.TherapistRepositoryImpl
import net.zennorel.data.source.repositories.TvShowsRepository
import net.zennorel.data.source.repositories.TvShowsRepositoryImpl
import net.zennorel.data.source.repositories.UserProfileRepository
import net.zennorel.data.source.repositories.UserProfileRepositoryImpl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import storage.FileManager

/**
 * A service locator that lazily creates and caches the app's data sources, repositories
 * and managers.
 */
object ServiceLocator {

    @Volatile
    private var authRepository: AuthRepository? = null

    @Volatile
    private var chatRepository: ChatRepository? = null

    @Volatile
    private var calendarRepository: CalendarRepository? = null

    @Volatile
    private var couponsRepository: CouponsRepository? = null

    @Volatile
    private var garrodexRepository: GarrodexRepository? = null

    @Volatile
    private var horoscopeRepository: HoroscopeRepository? = null

    @Volatile
    private var messageRepository: MessageRepository? = null

    @Volatile
    private var profileRepository: ProfileRepository? = null

    @Volatile
    private var questionnaireRepository: QuestionnaireRepository? = null

    @Volatile
    private var registrationRepository: RegistrationRepository? = null

    @Volatile
    private var therapistRepository: TherapistRepository? = null

    @Volatile
    private var tvShowsRepository: TvShowsRepository? = null

    @Volatile
    private var userProfileRepository: UserProfileRepository? = null

    @Volatile
    private var webLinksRepository: LegalLinkProvider? = null

    @Volatile
    private var billingRepository: BillingRepository? = null

    @Volatile
    private var languageRepository: LanguageRepository? = null

    @Volatile
    private var socketRepository: SocketRepository? = null

    /**
     * These plain fields are filled by their own getters or by the two data-source builders. Some,
     * such as analytics, fileManager, appHelper and supportManager, are also filled from inside
     * repository getters, so the same instance is shared.
     */
    private var workManager: WorkManager? = null

    /**
     * Filled through initAnalytics, which getAnalytics, getChatRepository and getSocketRepository
     * all use, so those three share one Analytics object.
     */
    private var analytics: Analytics? = null

    private var commonEventSender: CommonEventSender? = null

    private var errorLogger: AnalyticsErrorLogger? = null

    private var localeManager: LocaleManager? = null

    private var networkManager: NetworkManager? = null

    /**
     * One DeviceInfo shared by getProfileRepository and getRegistrationRepository. Whichever of
     * them runs first creates it.
     */
    private var appHelper: DeviceInfo? = null
    /**
     * Set once by getLocalDataSource. Every DAO handed to LocalDataSourceImpl comes from this
     * single database.
     */
    private var database: AppDatabase? = null
    private var localDataSource: LocalDataSource? = null
    private var preferencesHelper: PreferencesHelper? = null
    /**
     * The three service fields are filled in getRemoteDataSource, each built on its own
     * OkHttpClient.
     */
    private var restService: RestService? = null
    private var dreamRestService: DreamRestService? = null
    private var horoscopeRestService: HoroscopeRestService? = null
    private var remoteConfig: FirebaseRemoteConfig? = null
    private var remoteDataSource: RemoteApi? = null
    private var socketManager: SocketManager? = null
    private var fileManager: FileManager? = null
    private var imageDownloader: GlideBitmapSource? = null
    /**
     * Written by getSupportManager and also by getRegistrationRepository, which stores here the
     * FreshchatManager it hands to the repository.
     */
    private var supportManager: FreshchatManager? = null
    private var billingManager: BillingManager? = null

    // Uses the shared Analytics instance and caches it here as well.
    private fun initAnalytics(context: Context): Analytics =
        Analytics.getInstance(context).also { analytics = it }

    /**
     * Holds no lock of its own. When reached through a repository getter, it runs under that
     * getter's lock. The database and the preferences helper are built before LocalDataSourceImpl
     * because it needs both, which is what makes the !! reads below hold.
     */
    fun getLocalDataSource(context: Context): LocalDataSource {
        if (database == null) {
            // Passing applicationContext keeps the database from holding an Activity. With
            // fallbackToDestructiveMigration, Room drops and recreates the tables when no
            // migration matches the stored schema version, so local data is wiped instead of the
            // database failing to open.
            database = Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "zennorel.db"
            ).fallbackToDestructiveMigration().build()
        }
        // Receives the context exactly as passed by the caller, not its applicationContext.
        if (preferencesHelper == null) {
            preferencesHelper = PreferencesHelper(context)
        }
        // Gets the database and each DAO taken from it, plus the preferences helper and the assets
        // of the caller's context.
        if (localDataSource == null) {
            localDataSource = LocalDataSourceImpl(
                database!!, database!!.getCountriesDao(), database!!.getProfileDao(),
                database!!.getChatDao(), database!!.getPurchaseDao(), database!!.getMessageDao(),
                database!!.getDreamDao(), database!!.getHoroscopeDao(), preferencesHelper!!,
                context.assets
            )
        }
        return localDataSource!!
    }

    /**
     * Builds three Retrofit services, then the remote config, and finally wraps all four in
     * RemoteDataSourceImpl. Each service has its own OkHttpClient with a different request
     * interceptor, and each client gets a new TokenAuthenticator. The blocks run in this order so
     * that the !! reads at the end see non-null fields.
     */
    fun getRemoteDataSource(context: Context): RemoteApi {
        if (restService == null) {
            // Retrofit tries converter factories in the order they were added. Here the scalars
            // converter comes first, so String and primitive bodies are handled as plain text and
            // all other bodies go through Gson. Only this client sets timeouts: 10000 ms, which is
            // 10 seconds each for connect, read and write. Application interceptors run in the
            // order added, so VersionHeaderInterceptor runs before TimeoutInterceptor. OkHttp
            // calls the authenticator when a response comes back 401.
            restService = Retrofit.Builder()
                .baseUrl(ServerHosts.resolve("https://api.app.example/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .client(
                    OkHttpClient.Builder()
                        .addInterceptor(VersionHeaderInterceptor())
                        .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                        .readTimeout(10000L, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                        .addInterceptor(TimeoutInterceptor())
                        .authenticator(TokenAuthenticator(context))
                        .build()
                )
                .build()
                .create(RestService::class.java)
        }
        // This service uses TokenAuthInterceptor and registers only Gson, so every body is
        // converted as JSON. Its client keeps OkHttp's default timeouts.
        if (dreamRestService == null) {
            dreamRestService = Retrofit.Builder()
                .baseUrl(ServerHosts.resolve("https://di.app.example/api/v2/"))
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .client(
                    OkHttpClient.Builder()
                        .addInterceptor(TokenAuthInterceptor(context))
                        .authenticator(TokenAuthenticator(context))
                        .build()
                )
                .build()
                .create(DreamRestService::class.java)
        }
        if (horoscopeRestService == null) {

            // Same layout as the service above, but requests pass through BearerAuthInterceptor
            // instead.
            horoscopeRestService = Retrofit.Builder()
                .baseUrl(ServerHosts.resolve("https://cms.app.example/api/v1/"))
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .client(
                    OkHttpClient.Builder()
                        .addInterceptor(BearerAuthInterceptor(context))
                        .authenticator(TokenAuthenticator(context))
                        .build()
                )
                .build()
                .create(HoroscopeRestService::class.java)
        }
        // Firebase.remoteConfig returns the shared instance of the default app. A minimum fetch
        // interval of 3600 seconds means a fetch made within one hour of the last successful one
        // is served from the cache. The fetch timeout of 60 seconds limits a single fetch to one
        // minute.
        if (remoteConfig == null) {
            remoteConfig = Firebase.remoteConfig
            val configSettings = remoteConfigSettings {
                minimumFetchIntervalInSeconds = 3600
                fetchTimeoutInSeconds = 60
            }
            // Both calls return tasks that this method does not wait on. The default values come
            // from the remote_config_defaults XML resource.
            remoteConfig?.setConfigSettingsAsync(configSettings)
            remoteConfig?.setDefaultsAsync(R.xml.remote_config_defaults)
        }
        // Combines the three services with the remote config. All of them were set by the blocks
        // above.
        if (remoteDataSource == null) {
            remoteDataSource = RemoteDataSourceImpl(
                restService!!,
                remoteConfig!!,
                dreamRestService!!,
                horoscopeRestService!!
            )
        }
        return remoteDataSource!!
    }

    /**
     * Under the object's lock, the cached field is returned if it is set. Otherwise a
     * UserProfileRepositoryImpl is built from the shared remote and local sources and stored
     * through also, so every later call gets that same object. The getters below follow the same
     * pattern.
     */
    fun getUserProfileRepository(context: App): UserProfileRepository {
        synchronized(this) {
            return userProfileRepository ?: userProfileRepository ?: UserProfileRepositoryImpl(
                getRemoteDataSource(context), getLocalDataSource(context)
            ).also { userProfileRepository = it }
        }
    }

    /**
     * LegalLinkProviderImpl is built without any data source.
     */
    fun getWebLinksRepository(context: App): LegalLinkProvider {
        synchronized(this) {
            return webLinksRepository ?: webLinksRepository ?: LegalLinkProviderImpl().also {
                webLinksRepository = it
            }
        }
    }

    /**
     * Caches the object returned by WorkManager.getInstance. The !! holds because the block above
     * has just assigned the field whenever it was null.
     */
    fun getWorkManager(context: Context): WorkManager {
        synchronized(this) {
            if (workManager == null) {
                workManager ?: workManager ?: WorkManager.getInstance(context).also { workManager = it }
            }
            return workManager!!
        }
    }

    /**
     * Goes through initAnalytics, so the repositories that also call it share the result.
     */
    fun getAnalytics(context: App): Analytics {
        synchronized(this) {
            return analytics ?: analytics ?: initAnalytics(context)
        }
    }

    /**
     * Built from the shared remote and local data sources.
     */
    fun getAuthRepository(context: App): AuthRepository = synchronized(this) {
        return authRepository
            ?: authRepository
            ?: AuthRepositoryImpl(
                getRemoteDataSource(context),
                getLocalDataSource(context)
            ).also { authRepository = it }
    }

    /**
     * Creates a BillingManager only if none is stored yet, and keeps it in billingManager. The
     * scope is bound only when the repository is first created; a different scope passed later is
     * ignored. The nested getLocaleManager call re-enters the lock already held.
     */
    fun getBillingRepository(context: Context, scope: CoroutineScope): BillingRepository = synchronized(this) {
        return billingRepository
            ?: billingRepository
            ?: BillingRepositoryImpl(
                getRemoteDataSource(context),
                getLocalDataSource(context),
                billingManager ?: BillingManager(context).also { billingManager = it },
                getLocaleManager(),
                scope
            ).also { billingRepository = it }
    }

    /**
     * Built from the shared remote and local data sources.
     */
    fun getCalendarRepository(context: App): CalendarRepository = synchronized(this) {
        return calendarRepository
            ?: calendarRepository
            ?: CalendarRepositoryImpl(
                getRemoteDataSource(context),
                getLocalDataSource(context)
            ).also { calendarRepository = it }
    }

    /**
     * Uses the cached Analytics instance if there is one, and otherwise creates it through
     * initAnalytics, so this repository and getAnalytics hand out the same object.
     */
    fun getChatRepository(context: App): ChatRepository = synchronized(this) {
        return chatRepository
            ?: chatRepository
            ?: ChatRepositoryImpl(
                getRemoteDataSource(context),
                getLocalDataSource(context),
                analytics ?: initAnalytics(context)
            ).also { chatRepository = it }
    }

    /**
     * Built from the shared remote and local data sources.
     */
    fun getCouponsRepository(context: App): CouponsRepository = synchronized(this) {
        return couponsRepository
            ?: couponsRepository
            ?: CouponsRepositoryImpl(
                getRemoteDataSource(context),
                getLocalDataSource(context)
            ).also { couponsRepository = it }
    }

    /**
     * Built from the shared remote and local data sources.
     */
    fun getGarrodexRepository(context: App): GarrodexRepository = synchronized(this) {
        return garrodexRepository
            ?: garrodexRepository
            ?: GarrodexRepositoryImpl(
                getRemoteDataSource(context),
                getLocalDataSource(context)
            ).also { garrodexRepository = it }
    }

    /**
     * SentryAndroid.init runs inside apply, only on the call that creates the logger and before
     * the logger is cached. Later calls neither initialise Sentry again nor reapply these options.
     */
    fun getErrorLogger(context: App): AnalyticsErrorLogger = synchronized(this) {
        return errorLogger ?: errorLogger ?: AnalyticsErrorLogger().apply {
            SentryAndroid.init(context, AndroidLogger()) { o: SentryAndroidOptions ->
                o.isEnableUserInteractionTracing = true
                // The Sentry environment is set to the build type name.
                o.environment = BuildConfig.BUILD_TYPE
                // For any build type other than release, 0.1 records 10% of sessions and 1.0
                // records every session in which an error occurs. A release build records no
                // sessions in either case.
                o.sessionReplay.sessionSampleRate = if (BuildConfig.BUILD_TYPE != "release") 0.1 else 0.0
                o.sessionReplay.onErrorSampleRate = if (BuildConfig.BUILD_TYPE != "release") 1.0 else 0.0
            }
        }.also { errorLogger = it }
    }

    /**
     * The scope of the first caller is bound to the sender for the life of the process.
     */
    fun getCommonEventSender(scope: CoroutineScope): CommonEventSender = synchronized(this) {
        return commonEventSender
            ?: commonEventSender
            ?: CommonEventSender(scope).also { commonEventSender = it }
    }

    /**
     * Shares its field with getMessageRepository, so both hand out one FileManager.
     */
    fun getFileManager(context: App): FileManager = synchronized(this) {
        return fileManager
            ?: fileManager
            ?: FileManager(context).also { fileManager = it }
    }

    /**
     * Built from the shared remote and local data sources.
     */
    fun getHoroscopeRepository(context: App): HoroscopeRepository = synchronized(this) {
        return horoscopeRepository
            ?: horoscopeRepository
            ?: HoroscopeRepositoryImpl(
                getRemoteDataSource(context),
                getLocalDataSource(context)
            ).also { horoscopeRepository = it }
    }

    /**
     * Shared by getMessageRepository and getSocketRepository, which call this getter while they
     * hold the lock.
     */
    fun getImageDownloader(context: Context): GlideBitmapSource = synchronized(this) {
        return imageDownloader
            ?: imageDownloader
            ?: GlideBitmapSource(context).also { imageDownloader = it }
    }

    /**
     * Takes the local source before the remote one, the opposite of the other repositories. It
     * also shares the cached LocaleManager.
     */
    fun getLanguageRepository(context: Context): LanguageRepository = synchronized(this) {
        return languageRepository
            ?: languageRepository
            ?: LanguageRepositoryImpl(
                getLocalDataSource(context),
                getRemoteDataSource(context),
                getLocaleManager()
            ).also { languageRepository = it }
    }

    /**
     * Needs no context. The same LocaleManager goes to the billing, language and registration
     * repositories.
     */
    fun getLocaleManager(): LocaleManager = synchronized(this) {
        return localeManager
            ?: localeManager
            ?: LocaleManager().also { localeManager = it }
    }

    /**
     * Reuses the FileManager stored by getFileManager, or creates and stores one, and reuses the
     * shared image downloader.
     */
    fun getMessageRepository(context: App): MessageRepository = synchronized(this) {
        return messageRepository
            ?: messageRepository
            ?: MessageRepositoryImpl(
                getRemoteDataSource(context),
                getLocalDataSource(context),
                fileManager ?: FileManager(context).also { fileManager = it },
                getImageDownloader(context)
            ).also { messageRepository = it }
    }

    /**
     * Built once from the App passed on the first call.
     */
    fun getNetworkManager(context: App): NetworkManager = synchronized(this) {
        return networkManager
            ?: networkManager
            ?: NetworkManager(context).also { networkManager = it }
    }

    /**
     * Shares the DeviceInfo in appHelper with getRegistrationRepository.
     */
    fun getProfileRepository(context: Context): ProfileRepository = synchronized(this) {
        return profileRepository
            ?: profileRepository
            ?: ProfileRepositoryImpl(
                getRemoteDataSource(context),
                getLocalDataSource(context),
                appHelper ?: DeviceInfo(context).also { appHelper = it }
            ).also { profileRepository = it }
    }

    /**
     * Built from the shared remote and local data sources.
     */
    fun getQuestionnaireRepository(context: App): QuestionnaireRepository = synchronized(this) {
        return questionnaireRepository
            ?: questionnaireRepository
            ?: QuestionnaireRepositoryImpl(
                getRemoteDataSource(context),
                getLocalDataSource(context)
            ).also { questionnaireRepository = it }
    }

    /**
     * Every time it builds the repository, it constructs a new FreshchatManager and stores it in
     * supportManager, so a later getSupportManager returns that instance. It also shares
     * DeviceInfo and LocaleManager with other getters.
     */
    fun getRegistrationRepository(context: App): RegistrationRepository = synchronized(this) {
        return registrationRepository
            ?: registrationRepository
            ?: RegistrationRepositoryImpl(
                getRemoteDataSource(context),
                getLocalDataSource(context),
                appHelper ?: DeviceInfo(context).also { appHelper = it },
                FreshchatManager(context).also { supportManager = it },
                getLocaleManager()
            ).also { registrationRepository = it }
    }

    /**
     * Uses no remote data source. The first caller's scope goes both to the SocketManager, when
     * one is created here, and to the repository, so both stay bound to it.
     */
    fun getSocketRepository(context: Context, scope: CoroutineScope): SocketRepository = synchronized(this) {
        return socketRepository
            ?: socketRepository
            ?: SocketRepositoryImpl(
                getLocalDataSource(context),
                socketManager ?: SocketManager(scope).also { socketManager = it },
                analytics ?: initAnalytics(context),
                scope,
                getImageDownloader(context)
            ).also { socketRepository = it }
    }

    /**
     * Returns the FreshchatManager already stored by getRegistrationRepository if that getter ran
     * first.
     */
    fun getSupportManager(context: Context): FreshchatManager = synchronized(this) {
        return supportManager
            ?: supportManager
            ?: FreshchatManager(context).also { supportManager = it }
    }

    /**
     * The coroutine scope is bound only when the repository is first created; scopes passed later
     * are ignored.
     */
    fun getTherapistRepository(context: Context, scope: CoroutineScope): TherapistRepository = synchronized(this) {
        return therapistRepository
            ?: therapistRepository
            ?: TherapistRepositoryImpl(
                getRemoteDataSource(context),
                getLocalDataSource(context),
                scope
            ).also { therapistRepository = it }
    }

    /**
     * Depends only on the remote data source and touches no local storage.
     */
    fun getTvShowsRepository(context: App): TvShowsRepository = synchronized(this) {
        return tvShowsRepository
            ?: tvShowsRepository
            ?: TvShowsRepositoryImpl(
                getRemoteDataSource(context)
            ).also { tvShowsRepository = it }
    }

    /** The purchases screen's name for getBillingRepository. */
    fun provideBillingRepository(context: Context, scope: CoroutineScope) = getBillingRepository(context, scope)
}
