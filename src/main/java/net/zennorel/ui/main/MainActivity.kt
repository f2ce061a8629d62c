package net.zennorel.ui.main

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.OneTimeWorkRequestBuilder
import auth.AccountDialog
import auth.AuthResult
import auth.LanguageListener
import auth.SignInDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import app.di.ServiceLocator
import app.util.Event
import extensions.viewModelFactory
import home.HomeFragment
import journal.JournalFragment
import kotlin.reflect.KClass
import loading.LoadingState
import ui.main.MainViewModel
import mainscreen.RootInsetsListener
import mainscreen.Screen
import me.MeFragment
import mentorchat.MentorChatFragment
import navigation.BackPressHandler
import navigation.BottomNavHelper
import app.navigation.FragmentNavigator
import net.zennorel.App
import net.zennorel.R
import net.zennorel.domain.language.SendLanguageWorker
import net.zennorel.ui.passcode.PasscodeDialog
import picker.PickerFragment
import picker.PickerMode
import app.tvshow.player.PlayerViewModel
import push.PushAction
import push.PushType
import session.SessionFragment

class MainActivity : AppCompatActivity(), SignInDialog.Listener, AccountDialog.Listener, LanguageListener,
    LifecycleEventObserver {

    lateinit var backPressHandler: BackPressHandler
    lateinit var bottomNavHelper: BottomNavHelper

    val mainViewModel: MainViewModel by viewModels { viewModelFactory(this) }
    val sessionViewModel: PlayerViewModel by viewModels { viewModelFactory(this) }

    val fragmentNavigator: FragmentNavigator =
        FragmentNavigator(supportFragmentManager)

    lateinit var reviewManager: ReviewManager
    var reviewInfo: ReviewInfo? = null

    var overlayView: View? = null

    /**
     * This is lazy because resources can't be read while the activity is being constructed.
     */
    val insetHeight =
        lazy { resources.getDimensionPixelSize(R.dimen.size_36) }
    val messageCountFilter = IntentFilter("com.freshchat.consumer.sdk.MessageCountChanged")
    val messageCountReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mainViewModel.refreshMessageCount()
        }
    }
    val pushActionFilter = IntentFilter("ACTION_PUSH_RECEIVED")
    val pushActionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("EXTRA_PUSH_ACTION")) {
                intent.extras?.apply {
                    val pushData: MutableMap<String, String> = mutableMapOf()
                    // Every extra is turned into a string, and extras whose value is null are left
                    // out.
                    keySet().forEach { key ->
                        get(key)
                            ?.let { pushData[key] = it.toString() }
                    }
                    // valueOf throws on a name that isn't a PushType, and `!!` throws if the extra
                    // isn't a string.
                    val action = PushType.valueOf(
                        getString("EXTRA_PUSH_ACTION")!!
                    )
                    mainViewModel.onPushReceived(PushAction(action, pushData))
                }
            }
        }
    }
    /**
     * registerForActivityResult must be called before the activity is started, which is why it is
     * a field initializer.
     */
    val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            mainViewModel.onNotificationPermissionResult(isGranted)
        }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                val profileRepository =
                    ServiceLocator.getProfileRepository(applicationContext as App)
                val passcode = profileRepository.passcode
                if (passcode != null) {
                    // The stored value holds the enabled flag after the ":" separator
                    val isPasscodeEnabled = io.sentry.config.b_2.H(passcode)
                        ?.split(":")
                        ?.getOrNull(1)
                        .toBoolean()
                    // A stored value with no separator, or nothing after it, parses as false and
                    // shows no dialog.
                    if (isPasscodeEnabled) {
                        val canonicalName = PasscodeDialog::class.java.canonicalName
                        // Skips the dialog when one is already shown under its canonical name, so
                        // repeated foreground events don't stack passcode dialogs.
                        if (fragmentNavigator.fragmentManager.findFragmentByTag(canonicalName) !is PasscodeDialog) {
                            fragmentNavigator.showDialog(PasscodeDialog())
                        }
                    }
                }
            }
            else -> return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This observes the whole process, not this activity, so ON_START means the app came to
        // the foreground. It is removed in onDestroy so the process-wide owner doesn't keep this
        // activity alive after it is gone.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        val app = applicationContext as App
        val languageRepository = ServiceLocator.getLanguageRepository(app)
        // With no chosen language, the system language is sent by a background worker and applied
        // as the app locale.
        if (languageRepository.languageCode == null) {
            val systemLanguage = languageRepository.systemLanguage
            val request =
                OneTimeWorkRequestBuilder<SendLanguageWorker>().build()
            ServiceLocator.getWorkManager(app).apply {
                enqueue(request)
            }
            AppCompatDelegate.setApplicationLocales(
                LocaleListCompat.forLanguageTags(systemLanguage.toLanguageTag())
            )
        }

        // The layout draws behind the system bars. Insets are then applied by RootInsetsListener
        // on the decor view's first child.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        (window.decorView as ViewGroup).apply {
            getChildAt(0).apply {
                setOnApplyWindowInsetsListener(RootInsetsListener(this, this@MainActivity))
            }
        }

        // UI
        setContentView(R.layout.activity_main)

        backPressHandler = BackPressHandler(this)

        findViewById<BottomNavigationView>(R.id.bottom_navigation).apply {
            // Clearing the listener stops the bottom navigation from adding its own inset padding,
            // so the root listener alone handles insets.
            setOnApplyWindowInsetsListener(null)
            bottomNavHelper =
                BottomNavHelper(this)
            bottomNavHelper.setOnItemSelectedListener(::navigateFragment)
        }

        reviewManager =
            ReviewManagerFactory.create(this)
        // The review flow loads asynchronously, and reviewInfo stays null until and unless the
        // request succeeds.
        reviewManager.requestReviewFlow()
            .addOnCompleteListener { request ->
                if (request.isSuccessful) {
                    reviewInfo = request.result
                }
            }

        overlayView = findViewById<View>(R.id.viewOverlay).apply {
            // The empty click listener makes the overlay take touches, so views beneath it can't
            // be tapped while it is visible.
            setOnClickListener {}
        }

        // Collectors
        mainViewModel.apply {
            // Each stream wraps its value in an Event handled by a dedicated handler bound to this
            // activity.
            triggerMainDialog.observe(this@MainActivity) { it.handle(MainDialogHandler(this@MainActivity)) }
            navigateScreen.observe(this@MainActivity) { event ->
                currentScreen = event.content
                event.handle(ScreenHandler(this@MainActivity))
            }
            dismissDialogs.observe(this@MainActivity) { it.handle(DismissDialogsHandler(this@MainActivity)) }
            loadingState.observe(this@MainActivity) { state ->
                when (state) {
                    is LoadingState.Loading -> {
                        overlayView?.visibility = if (state.isLoading) View.GONE else View.VISIBLE
                    }

                    LoadingState.Default -> {
                        overlayView?.visibility = View.VISIBLE
                    }

                    else -> {}
                }
                // Insets are dispatched again to the current fragment's view so it lays out again
                // after the overlay's visibility changes.
                fragmentNavigator.currentFragment
                    ?.view
                    ?.apply {
                        ViewCompat.getRootWindowInsets(this)
                            ?.toWindowInsets()
                            ?.let { dispatchApplyWindowInsets(it) }
                    }
            }
            triggerWebView.observe(this@MainActivity) { it.handle(WebViewHandler(this@MainActivity)) }
            triggerAudio.observe(this@MainActivity) { it.handle(AudioHandler(this@MainActivity)) }
            triggerAuth.observe(this@MainActivity) { it.handle(AuthHandler(this@MainActivity)) }
            setAuthState.observe(this@MainActivity) { it.handle(AuthStateHandler(this@MainActivity)) }
            bottomNavBadgeMentorChat.observe(this@MainActivity) { messageCount ->
                bottomNavHelper.setBadgeCount(MentorChatFragment::class, messageCount)
            }
            triggerRecurringDream.observe(this@MainActivity) { it.handle(RecurringDreamHandler(this@MainActivity)) }
            triggerNotificationPermission.observe(this@MainActivity) { it.handle(NotificationPermissionHandler(this@MainActivity)) }
            triggerExactAlarmPermission.observe(this@MainActivity) { it.handle(ExactAlarmPermissionHandler(this@MainActivity)) }
            triggerMadeChanges.observe(this@MainActivity) { it.handle(MadeChangesHandler(this@MainActivity)) }
            triggerHasFeedback.observe(this@MainActivity) { it.handle(FeedbackHandler(this@MainActivity)) }
            triggerOnboarding.observe(this@MainActivity) { it.handle(OnboardingHandler(this@MainActivity)) }
            updateBirthdate.observe(this@MainActivity) { it.handle(BirthdateHandler(this@MainActivity)) }
            updateBirthTime.observe(this@MainActivity) { it.handle(BirthTimeHandler(this@MainActivity)) }
            updateBirthLocation.observe(this@MainActivity) { it.handle(BirthLocationHandler(this@MainActivity)) }
            updateEntryFactory.observe(this@MainActivity) { it.handle(EntryFactoryHandler(this@MainActivity)) }
            updateFirstName.observe(this@MainActivity) { it.handle(FirstNameHandler(this@MainActivity)) }
            navigateProfileWithData.observe(this@MainActivity) { it.handle(ProfileWithDataHandler(this@MainActivity)) }
            updateArchetype.observe(this@MainActivity) { it.handle(ArchetypeHandler(this@MainActivity)) }
            showProfile.observe(this@MainActivity) { it.handle(ProfileHandler(this@MainActivity)) }
            onFinishOnboarding.observe(this@MainActivity) { it.handle(FinishOnboardingHandler(this@MainActivity)) }
        }

        // false marks a launch intent. onNewIntent passes true for intents delivered to a running
        // activity.
        handleIntent(intent, false)

        if (savedInstanceState == null)
            mainViewModel.onFirstStart()
        else {
            // The screen is restored by its enum name. A missing key gives null, but a name that
            // matches no Screen value makes valueOf throw.
            val saveIndex = savedInstanceState.getString("KEY_SCREEN")
            val restoredScreen = saveIndex?.let { Screen.valueOf(it) }
            mainViewModel.currentScreen = restoredScreen
        }
    }

    override fun onDestroy() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        handleIntent(intent, true)

        mainViewModel.onIntentReceived()
    }

    override fun onRestart() {
        super.onRestart()

        // onRestart runs only when returning from the stopped state, never on first launch, so the
        // daily update isn't repeated at startup.
        mainViewModel.dailyUpdate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val screen = mainViewModel.currentScreen
        // A null screen is saved as a null string and restored as null.
        outState.putString("KEY_SCREEN", screen?.name)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        (applicationContext as App).promptAlarmScheduler.init()
        val supportFragment = fragmentNavigator.currentFragment
        if (supportFragment is SessionFragment) {
            // The session resumes only when it is the fragment on screen. onStop pauses it
            // unconditionally.
            sessionViewModel.resume()
        }
        mainViewModel.initAlarmScheduler()
        mainViewModel.initHourlyTips()
        mainViewModel.refreshProfile()
        // Receivers are registered in onStart and unregistered in onStop, so broadcasts arrive
        // only while the activity is visible. The calls must stay paired.
        broadcastIntents(true)
    }

    override fun onStop() {
        sessionViewModel.pause()
        mainViewModel.destroyAlarmScheduler()
        mainViewModel.destroyHourlyTips()
        broadcastIntents(false)
        val app = (applicationContext as App)
        if (app.currentActivity is MainActivity) {
            val scheduler = (applicationContext as App).promptAlarmScheduler
            // Runs only while this activity is the app's current one, so leaving for another
            // screen of the app schedules nothing. It fires the scheduler's pending intent about
            // 1000 ms after stopping. ELAPSED_REALTIME_WAKEUP with setAndAllowWhileIdle lets it
            // wake the device and fire even in idle mode.
            scheduler.alarmManager?.setAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 1000,
                scheduler.pendingIntent
            )
        }
        super.onStop()
    }

    override fun onAuthCancelled() {
        // A cancel is reported through the same stream as other auth results, so AuthStateHandler
        // handles it.
        mainViewModel.setAuthState.value = Event(AuthResult.CANCELED)
    }

    override fun onDismissDialogs() {
        fragmentNavigator.dismissDialogs()
    }

    override fun onLanguageChanged() {
        mainViewModel.deviceLocaleSync.apply {
            val locale = localeRepository.get()
            pushDeviceUseCase(locale)
        }
    }

    private fun navigateFragment(provider: KClass<*>) {
        // Keep the home fragment's state while another tab is shown
        if (fragmentNavigator.currentFragment is HomeFragment) {
            if (provider != HomeFragment::class) {
                fragmentNavigator.currentFragment?.let {
                    it::class.simpleName?.apply {
                        fragmentNavigator.saveFragment(this, it)
                    }
                }
            } else {
                fragmentNavigator.clearSavedState(HomeFragment::class)
            }
        }
        when (provider) {
            HomeFragment::class -> fragmentNavigator.showHome()
            JournalFragment::class -> fragmentNavigator.showJournal()
            PickerFragment::class -> fragmentNavigator.showFragment(
                PickerFragment.newInstance(true, PickerMode.CHANGE, null),
                false
            )
            MeFragment::class -> fragmentNavigator.showFragment(MeFragment(), false)
            MentorChatFragment::class -> fragmentNavigator.showFragment(MentorChatFragment(), false)
        }
    }

    private fun broadcastIntents(isIntended: Boolean) {
        val broadcaster = LocalBroadcastManager.getInstance(this)
        if (isIntended) {
            broadcaster.apply {
                registerReceiver(messageCountReceiver, messageCountFilter)
                registerReceiver(pushActionReceiver, pushActionFilter)
            }
        } else {
            broadcaster.apply {
                unregisterReceiver(messageCountReceiver)
                unregisterReceiver(pushActionReceiver)
            }
        }
    }

    fun handleIntent(intent: Intent?, fromBehavior: Boolean) {
        intent?.apply {
            val website = data

            val action = if (hasExtra("EXTRA_PUSH_ACTION")) {
                // Without the extra, the intent counts as a plain app open.
                PushType.valueOf(
                    getStringExtra("EXTRA_PUSH_ACTION")!!
                )
            } else {
                PushType.OPEN_APP
            }

            val pushData: MutableMap<String, String> = mutableMapOf()

            // A launch with extras is tracked as a push tap. A view intent carrying a URI opens it
            // as a deep link. Any other intent adds no data.
            if (extras != null && this.action == Intent.ACTION_MAIN) {
                extras?.apply {
                    keySet().forEach { key ->
                        get(key)
                            ?.let { pushData[key] = it.toString() }
                    }
                }
                mainViewModel.trackDeepLink(pushData, fromBehavior)
            } else if (website != null && this.action == Intent.ACTION_VIEW) {
                pushData["deeplink"] = website.toString()
                mainViewModel.openDeepLink(fromBehavior, website)
            }

            // The push action is saved in every case, including plain opens with empty data.
            mainViewModel.savePushAction(PushAction(action, pushData))
        }
    }
}
