/*
 * Hosts the app's bottom-tab screens and turns view-model events and incoming intents into screen
 * changes, dialogs and other UI actions. In onCreate it sets the app locale, insets handling, the
 * layout, tab navigation, review info and one observer per MainViewModel stream, then reads the
 * launch intent and either starts fresh or restores the screen saved under "KEY_SCREEN". All
 * screen switches and dialogs go through one FragmentNavigator. A process-lifecycle observer shows
 * the passcode dialog each time the app comes to the foreground. onStart and onStop pair up to
 * register and unregister local broadcast receivers, prepare and release the player, and schedule
 * an alarm.
 */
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
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import app.account.AccountFragment
import app.booking.sheet.StatsFragment
import app.chat.HomeFragment as ChatHomeFragment
import app.di.ServiceLocator
import app.home.HomeFragment
import app.navigation.BottomNavigationController
import app.navigation.ToolbarController
import app.profile.therapists.ChatMode
import app.profile.therapists.TherapistListFragment
import app.ui.base.ViewModelScreenFragment
import extensions.viewModelFactory
import kotlin.reflect.KClass
import network.ConnectionState
import ui.main.InsetsPaddingListener
import ui.main.MainViewModel
import ui.main.StartScreen
import app.navigation.FragmentNavigator
import app.purchases.PurchaseResultEvent
import app.purchases.PurchasesListener
import net.zennorel.App
import net.zennorel.R
import net.zennorel.domain.language.SendLanguageWorker
import net.zennorel.ui.passcode.PasscodeDialogFragment
import app.tvshow.player.PlayerViewModel
import push.NotificationType
import push.PushMessage

class MainActivity : AppCompatActivity(), LifecycleEventObserver, PurchasesListener, PurchaseResultEvent.PlayStoreErrorListener {

    /** A purchase screen, or the store's error sheet over it, was closed: the purchase flow's dialogs close. */
    override fun onDismiss() = FragmentNavigator.dismissAllDialogs(fragmentNavigator)

    /**
     * Delegates to onDismiss, so the store-error callback closes the same dialogs as a dismissed
     * purchase screen.
     */
    override fun onDismissed() = onDismiss()

    /**
     * Assigned in onCreate right after setContentView. The unread-count observer and
     * navigateFragment use it, so any access before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bottomNavHelper: BottomNavigationController
    val toolbarHelper = ToolbarController(this)

    /**
     * The viewModels delegates build the view models on first access and scope them to this
     * activity, so they outlive configuration changes. sessionViewModel is prepared in onStart and
     * released in onStop.
     */
    val mainViewModel: MainViewModel by viewModels { viewModelFactory(this) }
    val sessionViewModel: PlayerViewModel by viewModels { viewModelFactory(this) }

    /**
     * Created during construction. Every tab switch, dialog and saved fragment state in this class
     * goes through this one instance.
     */
    val fragmentNavigator: FragmentNavigator =
        FragmentNavigator(supportFragmentManager)

    lateinit var reviewManager: ReviewManager
    /**
     * Stays null until requestReviewFlow in onCreate succeeds. A failed request leaves it null.
     */
    var reviewInfo: ReviewInfo? = null

    /**
     * Set in onCreate. Its visibility follows the connection state.
     */
    var overlayView: View? = null

    /**
     * Lazy, so the resource lookup runs on first access rather than while the activity is being
     * constructed.
     */
    val insetHeight =
        lazy { resources.getDimensionPixelSize(R.dimen.size_36) }
    val messageCountFilter = IntentFilter("com.freshchat.consumer.sdk.MessageCountChanged")
    val messageCountReceiver = object : BroadcastReceiver() {
        // The intent's content is ignored. Any broadcast with this action only triggers a recount.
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
                    // Every non-null extra is stored as its toString(), and null values are
                    // skipped. The action extra itself stays in the map, so
                    // {EXTRA_PUSH_ACTION="X", id=5} becomes {"EXTRA_PUSH_ACTION":"X", "id":"5"}.
                    keySet().forEach { key ->
                        get(key)
                            ?.let { pushData[key] = it.toString() }
                    }
                    // valueOf throws on a name that isn't a NotificationType, and `!!` throws if the
                    // extra isn't a string.
                    val action = NotificationType.valueOf(
                        getString("EXTRA_PUSH_ACTION")!!
                    )
                    mainViewModel.onPushReceived(PushMessage(action, pushData))
                }
            }
        }
    }
    /**
     * Registered as a property initializer, which meets the rule that launchers are registered
     * before the activity reaches STARTED. The empty callback means a grant or denial is not acted
     * on here.
     */
    val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    /**
     * Receives process lifecycle events, not this activity's own, because onCreate adds the
     * observer to ProcessLifecycleOwner. ON_START therefore means the whole app came to the
     * foreground. No other event does anything.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                val profileRepository =
                    ServiceLocator.getProfileRepository(applicationContext as App)
                // A null token means no passcode check happens at all.
                val passcode = profileRepository.getToken()
                if (passcode != null) {
                    // The stored value holds the enabled flag after the ":" separator
                    val isPasscodeEnabled = passcode
                        .split(":")
                        ?.getOrNull(1)
                        .toBoolean()
                    if (isPasscodeEnabled) {
                        val canonicalName = PasscodeDialogFragment::class.java.canonicalName
                        // Looks for a fragment tagged with the class's canonical name, so
                        // returning to the foreground while the dialog is still shown does not
                        // stack a second one.
                        if (fragmentNavigator.fragmentManager.findFragmentByTag(canonicalName) !is PasscodeDialogFragment) {
                            fragmentNavigator.showDialog(PasscodeDialogFragment())
                        }
                    }
                }
            }
            else -> return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Added once per activity instance and removed in onDestroy, so a destroyed instance stops
        // receiving process events.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        val app = applicationContext as App
        val languageRepository = ServiceLocator.getLanguageRepository(app)
        // Runs only while no device locale is stored. It queues one SendLanguageWorker request and
        // applies the current locale as the app locale. AppCompat may recreate the activity when
        // the app locale changes.
        if (languageRepository.getDeviceLocale() == null) {
            val systemLanguage = languageRepository.currentLocale
            val request =
                OneTimeWorkRequestBuilder<SendLanguageWorker>().build()
            ServiceLocator.getWorkManager(app).apply {
                enqueue(request)
            }
            AppCompatDelegate.setApplicationLocales(
                LocaleListCompat.forLanguageTags(systemLanguage.toLanguageTag())
            )
        }

        // The layout draws behind the system bars. Insets are then applied by InsetsPaddingListener
        // on the decor view's first child.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        (window.decorView as ViewGroup).apply {
            // The listener goes on the decor view's first child before setContentView, so insets
            // reach the content through this one listener.
            getChildAt(0).apply {
                setOnApplyWindowInsetsListener(InsetsPaddingListener(this, this@MainActivity))
            }
        }

        // UI
        setContentView(R.layout.activity_main)

        findViewById<BottomNavigationView>(R.id.bottom_navigation).apply {
            // Clearing the bottom navigation's own inset listener stops it from padding itself for
            // the system bars, which leaves insets to the listener set above.
            setOnApplyWindowInsetsListener(null)
            bottomNavHelper =
                BottomNavigationController(this)
            // A tab selection passes its fragment class to navigateFragment, which picks the
            // screen to show.
            bottomNavHelper.setOnItemSelectedListener(::navigateFragment)
        }

        reviewManager =
            ReviewManagerFactory.create(this)
        // Requested up front so the review info is ready later. The complete listener runs on both
        // success and failure, and only a success stores the result.
        reviewManager.requestReviewFlow()
            .addOnCompleteListener { request ->
                if (request.isSuccessful) {
                    reviewInfo = request.result
                }
            }

        overlayView = findViewById<View>(R.id.viewOverlay).apply {
            // The empty click listener makes the overlay consume taps, so views underneath get
            // none while it is visible.
            setOnClickListener {}
        }

        // Collectors
        mainViewModel.apply {
            // startScreen is taken from every emission, including re-delivered ones, before handle
            // decides whether to act. onSaveInstanceState therefore saves the latest requested
            // screen.
            navigationEvents.observe(this@MainActivity) { event ->
                startScreen = event.content
                event.handle(ScreenSwitchHandler(this@MainActivity))
            }
            dialogEvents.observe(this@MainActivity) { it.handle(NotificationPermissionRequester(this@MainActivity)) }
            connectionState.observe(this@MainActivity) { state ->
                // The overlay tells that the app is offline.
                when (state) {
                    is ConnectionState.Connected -> {
                        // Connected without internet still shows the overlay. States other than
                        // these two leave the overlay as it is.
                        overlayView?.visibility = if (state.hasInternet) View.GONE else View.VISIBLE
                    }

                    ConnectionState.Disconnected -> {
                        overlayView?.visibility = View.VISIBLE
                    }

                    else -> {}
                }
                // Each connection change re-dispatches the root window insets to the current
                // fragment's view, so its inset-based padding is applied again.
                fragmentNavigator.getCurrentFragment()
                    ?.view
                    ?.apply {
                        ViewCompat.getRootWindowInsets(this)
                            ?.toWindowInsets()
                            ?.let { dispatchApplyWindowInsets(it) }
                    }
            }
            // Each stream emits wrapped events. handle passes the content to a new handler built
            // with this activity. The help-link and coupon streams share the same handler type.
            errorMessages.observe(this@MainActivity) { it.handle(MessageShower(this@MainActivity)) }
            openChatEvents.observe(this@MainActivity) { it.handle(ChatOpener(this@MainActivity)) }
            logoutEvents.observe(this@MainActivity) { it.handle(StateReset(this@MainActivity)) }
            chatEvents.observe(this@MainActivity) { it.handle(ReviewRequestAction(this@MainActivity)) }
            deeplinkEvents.observe(this@MainActivity) { it.handle(ScreenClassNavigator(this@MainActivity)) }
            discountEvents.observe(this@MainActivity) { it.handle(ClearBadgeAction(this@MainActivity)) }
            purchaseStatus.observe(this@MainActivity) { it.handle(StateUpdater(this@MainActivity)) }
            // Unlike the streams around it, the unread count is not wrapped and sets the account
            // tab's badge on every emission.
            supportUnreadCount.observe(this@MainActivity) { messageCount ->
                bottomNavHelper.setBadgeCount(AccountFragment::class, messageCount)
            }
            webLinkEvents.observe(this@MainActivity) { it.handle(UrlOpener(this@MainActivity)) }
            externalLinkEvents.observe(this@MainActivity) { it.handle(StringScreenOpener(this@MainActivity)) }
            helpLinkEvents.observe(this@MainActivity) { it.handle(UuidNavigator(this@MainActivity)) }
            couponEvents.observe(this@MainActivity) { it.handle(UuidNavigator(this@MainActivity)) }
            purchaseEvents.observe(this@MainActivity) { it.handle(ChatMessageNotifier(this@MainActivity)) }
            notificationEvents.observe(this@MainActivity) { it.handle(UuidSelector(this@MainActivity)) }
            tabEvents.observe(this@MainActivity) { it.handle(IdNavigator(this@MainActivity)) }
            couponDialogEvents.observe(this@MainActivity) { it.handle(NotificationToggler(this@MainActivity)) }
            langEvents.observe(this@MainActivity) { it.handle(CacheResetter(this@MainActivity)) }
            settingsEvents.observe(this@MainActivity) { it.handle(ScreenOpener(this@MainActivity)) }
            badgeEvents.observe(this@MainActivity) { it.handle(IntNavigator(this@MainActivity)) }
            profileEvents.observe(this@MainActivity) { it.handle(EpisodeNavigator(this@MainActivity)) }
            chatListEvents.observe(this@MainActivity) { it.handle(DateSelectionHandler(this@MainActivity)) }
            reviewEvents.observe(this@MainActivity) { it.handle(PageOpener(this@MainActivity)) }
        }

        // Runs after the observers are attached. It passes false for the launch intent, while
        // onNewIntent passes true.
        handleIntent(intent, false)

        if (savedInstanceState == null)
            // Only a fresh launch calls onFirstStart. A restored activity takes back its saved
            // screen instead.
            mainViewModel.onFirstStart()
        else {
            // The screen is restored by its enum name. A missing key gives null, but a name that
            // matches no StartScreen value makes valueOf throw.
            val saveIndex = savedInstanceState.getString("KEY_SCREEN")
            val restoredScreen = saveIndex?.let { StartScreen.valueOf(it) }
            mainViewModel.startScreen = restoredScreen
        }
    }

    override fun onDestroy() {
        // Removed before super.onDestroy so this instance gets no more process events once it is
        // being destroyed.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // getIntent is not updated here, so it keeps returning the launch intent. The new intent
        // is read only through handleIntent, and onIntentReceived runs after pushMessage is set.
        handleIntent(intent, true)

        mainViewModel.onIntentReceived()
    }

    override fun onRestart() {
        super.onRestart()

        // onRestart runs only after a stop, never on the first launch, so dailyUpdate happens when
        // the activity comes back into view.
        mainViewModel.dailyUpdate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val screen = mainViewModel.startScreen
        // Stores the enum name, or null when no screen is set. onCreate reads this same key back
        // with StartScreen.valueOf.
        outState.putString("KEY_SCREEN", screen?.name)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        (applicationContext as App).promptAlarmScheduler.init()
        val supportFragment = fragmentNavigator.getCurrentFragment()
        if (supportFragment is ViewModelScreenFragment) {
            // The player resumes only when its fragment is on screen. onStop releases it
            // unconditionally.
            sessionViewModel.preparePlayer()
        }
        // Paired with broadcastIntents(false) in onStop, so each registration is removed exactly
        // once. Broadcasts sent while the activity is stopped are missed.
        broadcastIntents(true)
    }

    override fun onStop() {
        sessionViewModel.releasePlayer()
        broadcastIntents(false)
        val app = (applicationContext as App)
        // The alarm is set only when App.currentActivity is this class. It is a wake-up alarm one
        // second after the stop, on elapsed real time, and may fire in idle mode. A null
        // alarmManager sets nothing.
        if (app.currentActivity is MainActivity) {
            val scheduler = (applicationContext as App).promptAlarmScheduler
            scheduler.alarmManager?.setAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 1000,
                scheduler.pendingIntent
            )
        }
        super.onStop()
    }

    /**
     * On Home, tapping Account saves Home's state and replaces it with Account. Back on Account,
     * tapping Home keeps the cache because the current fragment isn't Home. On Home, tapping Home
     * clears the cache before showHome. A class not listed in the when does nothing.
     */
    private fun navigateFragment(provider: KClass<*>) {
        // Keep the home fragment's state while another tab is shown
        if (fragmentNavigator.getCurrentFragment() is HomeFragment) {
            if (provider != HomeFragment::class) {
                fragmentNavigator.getCurrentFragment()?.let {
                    fragmentNavigator.saveFragmentState(it)
                }
            } else {
                fragmentNavigator.removeFragmentStateCache(HomeFragment::class)
            }
        }
        when (provider) {
            HomeFragment::class -> fragmentNavigator.showHome()
            ChatHomeFragment::class -> fragmentNavigator.showJournal()
            TherapistListFragment::class -> fragmentNavigator.replaceFragment(
                TherapistListFragment.newInstance(true, ChatMode.CHANGE, null),
                false
            )
            AccountFragment::class -> fragmentNavigator.replaceFragment(AccountFragment(), false)
            StatsFragment::class -> fragmentNavigator.replaceFragment(StatsFragment(), false)
        }
    }

    /**
     * True registers both receivers with the local broadcast manager, and false unregisters both.
     */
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

    /**
     * A null intent changes nothing. Otherwise pushMessage is replaced on every call, even when
     * pushData stays empty.
     */
    fun handleIntent(intent: Intent?, fromBehavior: Boolean) {
        intent?.apply {
            val website = data

            val action = if (hasExtra("EXTRA_PUSH_ACTION")) {
                // Without the extra, or with one naming no known type, the intent counts as a plain app open.
                NotificationType.values().firstOrNull {
                    // Matches by exact enum name. For example, an extra of "SOMETHING_ELSE" that
                    // names no type falls back to OPEN_APP.
                    it.name == getStringExtra("EXTRA_PUSH_ACTION")
                } ?: NotificationType.OPEN_APP
            } else {
                NotificationType.OPEN_APP
            }

            val pushData: MutableMap<String, String> = mutableMapOf()

            // A launch with extras is a push tap, whose data the saved push carries. A view intent
            // carrying a URI opens it as a deep link. Any other intent adds no data.
            if (extras != null && this.action == Intent.ACTION_MAIN) {
                extras?.apply {
                    keySet().forEach { key ->
                        get(key)
                            ?.let { pushData[key] = it.toString() }
                    }
                }
            } else if (website != null && this.action == Intent.ACTION_VIEW) {
                // The deep link is recorded under "deeplink" in the saved push data and also
                // opened right away through the view model.
                pushData["deeplink"] = website.toString()
                mainViewModel.openDeepLink(fromBehavior, website)
            }

            mainViewModel.pushMessage = PushMessage(action, pushData)
        }
    }
}
