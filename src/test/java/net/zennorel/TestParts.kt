/*
 * Shared helpers for Robolectric tests: they build the app's local and remote data sources without
 * ServiceLocator, sign a user up through the repositories against a StandInServer, switch the
 * shadowed network on and off, start MainActivity and step through its screens. The UI helpers
 * rest on idleUntil, which alternates running the main looper with short sleeps, because
 * repository work finishes on IO threads and posts its results back. The helpers that tap views
 * (openChatFromChatsTab, tab, profileFromList) expect startApp to have run. remoteDataSource reads
 * its hosts through ServerHosts.resolve when it is called, so tests set that property beforehand.
 */
package net.zennorel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import app.di.Result
import app.di.ServiceLocator
import app.dispatchers.AppDispatchers
import app.profile.therapists.TherapistListFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import net.zennorel.data.source.local.LocalDataSourceImpl
import net.zennorel.data.source.local.database.AppDatabase
import net.zennorel.data.source.local.preferences.PreferencesHelper
import net.zennorel.data.source.remote.BearerAuthInterceptor
import net.zennorel.data.source.remote.DreamRestService
import net.zennorel.data.source.remote.HoroscopeRestService
import net.zennorel.data.source.remote.RemoteDataSourceImpl
import net.zennorel.data.source.remote.RestService
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.data.source.remote.TimeoutInterceptor
import net.zennorel.data.source.remote.TokenAuthInterceptor
import net.zennorel.data.source.remote.VersionHeaderInterceptor
import net.zennorel.ui.chat.ChatFragment
import net.zennorel.ui.main.MainActivity
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import standin.StandInServer
import standin.billing.PlayBilling

// The data sources as the app wires them, for tests that build their own (without ServiceLocator)

/** Every dispatcher is IO, so a test's runBlocking never waits on the main looper. */
object IoDispatchers : AppDispatchers {
    /**
     * The ui dispatcher is also IO, so nothing dispatched through this object needs the main
     * looper to be idled before it runs.
     */
    override val background = Dispatchers.IO
    override val ui = Dispatchers.IO
    override val io = Dispatchers.IO
    override val computation = Dispatchers.IO
}

/** The app's clients, each at its host as ServerHosts resolves it (the stand-in when set). */
fun remoteDataSource(context: Context): RemoteDataSourceImpl {
    // Converters are tried in the order they are added. Scalars comes first and handles String and
    // primitive bodies as plain text, and every other type falls through to Gson.
    fun retrofit(host: String, client: OkHttpClient) = Retrofit.Builder()
        .baseUrl(ServerHosts.resolve(host))
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        .client(client)
        .build()
    // Three Retrofit clients, each with its own OkHttp interceptors. The main API gets a version
    // header, a 10 s connect timeout and TimeoutInterceptor, in the order they were added. The
    // dream API authenticates through TokenAuthInterceptor and the horoscope API through
    // BearerAuthInterceptor.
    return RemoteDataSourceImpl(
        retrofit(
            "https://api.app.example/",
            OkHttpClient.Builder()
                .addInterceptor(VersionHeaderInterceptor())
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .addInterceptor(TimeoutInterceptor())
                .build()
        ).create(RestService::class.java),
        FirebaseRemoteConfig(),
        retrofit("https://di.app.example/api/v2/", OkHttpClient.Builder().addInterceptor(TokenAuthInterceptor(context)).build())
            .create(DreamRestService::class.java),
        retrofit("https://cms.app.example/api/v1/", OkHttpClient.Builder().addInterceptor(BearerAuthInterceptor(context)).build())
            .create(HoroscopeRestService::class.java)
    )
}

/**
 * All DAOs come from the one database that is passed in, so the caller owns that database and must
 * close it. Preferences and assets come from the context.
 */
fun localDataSource(database: AppDatabase, context: Context) = LocalDataSourceImpl(
    database, database.getCountriesDao(), database.getProfileDao(), database.getChatDao(),
    database.getPurchaseDao(), database.getMessageDao(), database.getDreamDao(),
    database.getHoroscopeDao(), PreferencesHelper(context), context.assets
)

/** Phone entry and SMS code through the registration repository, the code read from the stand-in's log; gives the user's uuid. */
suspend fun signUpThroughRepositories(app: App, server: StandInServer, phone: String = "600123456"): String {
    // The repository comes from ServiceLocator, so it shares the app's singletons and whatever
    // host ServerHosts resolves.
    val registrationRepository = ServiceLocator.getRegistrationRepository(app)
    // If the repository returns a failure, the cast to Result.Success throws ClassCastException
    // and the test fails at this step.
    val spain = (registrationRepository.getProfiles() as Result.Success).data.first { it.isoCode == "ESP" }
    val login = (registrationRepository.updateProfile(spain, phone) as Result.Success).data
    registrationRepository.getProfile(login.userUuid)
    registrationRepository.renameProfile("signed-phone", login.userUuid)
    // The code is the text after "code " in the last log entry that starts with "SMS". It is read
    // after the calls above, so the newest entry belongs to this sign-up. With no such entry, last
    // throws NoSuchElementException.
    val code = server.log.last { it.startsWith("SMS") }.substringAfter("code ")
    assertTrue(registrationRepository.saveProfile(code, login.userUuid) is Result.Success)
    return login.userUuid
}

/** The device's default network reaches the internet (online), as a phone's does, or is lost (offline). */
fun setOnline(online: Boolean) {
    // This works on Robolectric's shadow of the application's ConnectivityManager. The active
    // network stays the same object, and only its stored capabilities and the callbacks it reports
    // change.
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val network = connectivity.activeNetwork
    // The capabilities always include INTERNET, even when going offline. In that case the
    // difference lies only in the callback that gets invoked.
    val capabilities = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
    shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
    // Each callback registered at this moment is called directly, with onCapabilitiesChanged when
    // online and onLost when offline. Listeners registered later only see the stored capabilities.
    shadowOf(connectivity).networkCallbacks.forEach { if (online) it.onCapabilitiesChanged(network, capabilities) else it.onLost(network) }
}

/** The app as a device starts it, online, with Play's billing service (its stand-in): the manifest's startup provider (the process lifecycle), then the launcher activity. */
fun startApp(intent: Intent? = null): MainActivity {
    // The steps follow a device start: network first, then the billing install, then the androidx
    // startup provider, then the launcher activity, so each part finds what it reads at startup
    // already there.
    setOnline(true)
    PlayBilling.install(RuntimeEnvironment.getApplication())
    // The second argument is the authority the provider is set up under.
    Robolectric.setupContentProvider(InitializationProvider::class.java, "net.zennorel.androidx-startup")
    // setup() drives the activity through create, start, resume and visible. The idle that follows
    // runs whatever those steps posted to the main looper.
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/** Idles the main looper until [done] holds (the app's IO work runs on other threads), for at most [seconds]; tells whether it held. */
fun idleUntil(seconds: Int = 10, done: () -> Boolean): Boolean {
    // With the default of 10, the deadline lies 10000 ms ahead. Each pass idles and then sleeps 10
    // ms, so there are roughly a thousand passes at most.
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    // done is checked once more at the end, so the result reports the final state. The caller
    // decides whether false fails the test.
    return done()
}

/** The texts in a view tree, in the order of its views. */
fun texts(view: View?): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The lifecycle of an activity the app runs, to move it to the background and back as the device does (e.g. pause().stop(), then restart().start().resume()). */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> lifecycleOf(activity: T): ActivityController<T> = ReflectionHelpers.callConstructor(
    ActivityController::class.java, ClassParameter.from(Activity::class.java, activity), ClassParameter.from(Intent::class.java, activity.intent)
) as ActivityController<T>

/** A user signed up with [phone] who created their profile (the app then starts on the first choice of a therapist). */
fun signUpWithProfile(app: App, server: StandInServer, phone: String) = kotlinx.coroutines.runBlocking {
    // runBlocking returns the value of its block, which is the Unit from assertTrue.
    signUpThroughRepositories(app, server, phone)
    // The profile is created through ServiceLocator's repository, so it lands where the app reads
    // it on its next start.
    val created = ServiceLocator.getUserProfileRepository(app).createProfile("Ana", "ana@example.com", null, java.time.LocalDate.of(1990, 5, 17), 2, false)
    assertTrue(created is Result.Success)
}

/** The row of [list] (a RecyclerView) that shows [text] itself (not in a list nested in the row), or null while none does. */
fun rowWith(list: View?, text: String): View? {
    // A nested RecyclerView is never searched, so a match inside a row's inner list does not
    // count. A TextView matches only when its whole text equals the given text.
    fun shows(view: View): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is androidx.recyclerview.widget.RecyclerView -> false
        is ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it)) }
        else -> false
    }
    // Anything that is not a RecyclerView, null included, gives null. Only attached children are
    // searched, so rows scrolled out of view are not found.
    val recycler = list as? androidx.recyclerview.widget.RecyclerView ?: return null
    // When several rows match, the first in child order wins.
    return (0 until recycler.childCount).map { recycler.getChildAt(it) }.firstOrNull { shows(it) }
}

/** From the first screen: the chats tab, then a tap on the chat's row; gives the chat screen once its chat is loaded. */
fun openChatFromChatsTab(activity: MainActivity): net.zennorel.ui.chat.ChatFragment {
    // This waits for either the therapist list or home to be the current screen. The Boolean
    // result is ignored, so a timeout does not stop the helper here.
    idleUntil { activity.fragmentNavigator.getCurrentFragment().let { it is app.profile.therapists.TherapistListFragment || it is app.chat.HomeFragment } }
    // Setting selectedItemId selects the item as a tap would, which runs the navigation's
    // selection listener.
    activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(net.zennorel.R.id.bottom_navigation)
        .selectedItemId = net.zennorel.R.id.destinationChat
    // findViewById returns the first view with this id in the tree, so the chat row tapped next is
    // the first one laid out.
    idleUntil(20) { activity.findViewById<View>(net.zennorel.R.id.item_container) != null }
    activity.findViewById<View>(net.zennorel.R.id.item_container).performClick()
    idleUntil { activity.fragmentNavigator.getCurrentFragment() is net.zennorel.ui.chat.ChatFragment }
    val chat = activity.fragmentNavigator.getCurrentFragment() as net.zennorel.ui.chat.ChatFragment
    // The chat screen is returned only once its session holds a current chat, so callers can use
    // it at once.
    assertTrue(idleUntil(20) { chat.chatViewModel.session.currentChat != null })
    return chat
}

/** The rows a list shows now. */
fun rows(list: androidx.recyclerview.widget.RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

/** Once the first screen has opened, the bottom navigation's tab [id] tapped, as a user taps it; gives the screen it opens once its view is made. */
inline fun <reified T : androidx.fragment.app.Fragment> MainActivity.tab(id: Int): T {
    // Because T is reified, the is T checks below work at runtime for the type the caller names.
    idleUntil { fragmentNavigator.getCurrentFragment()?.view != null }
    findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
    // Both the type and the view are checked, because the fragment can be current before its view
    // has been made.
    assertTrue(idleUntil { fragmentNavigator.getCurrentFragment().let { it is T && it.view != null } })
    return fragmentNavigator.getCurrentFragment() as T
}

/** In the therapists list on screen, the row of [name] tapped; gives the therapist's profile once it has opened. */
fun MainActivity.profileFromList(name: String): View {
    // The !! and requireView throw if no fragment is current or its view has not been made yet.
    val list = fragmentNavigator.getCurrentFragment()!!.requireView().findViewById<View>(R.id.recycler_therapists)
    // The row is looked up again after the wait, because rows are bound asynchronously and a
    // lookup made earlier could be empty.
    assertTrue(idleUntil { rowWith(list, name) != null })
    rowWith(list, name)!!.performClick()
    // This waits until the tap has replaced the list with the profile screen, and only then is the
    // profile screen's view returned.
    assertTrue(idleUntil { fragmentNavigator.getCurrentFragment() is app.profile.therapists.TherapistProfileFragment })
    return fragmentNavigator.getCurrentFragment()!!.requireView()
}
