/*
 * Takes a callback from one of many unrelated interfaces and handles it on behalf of the captured
 * obj, casting obj to whatever that callback needs. Most overrides ignore op; only invoke and k
 * use it to choose a branch. Whoever builds the listener has to pair each obj with the callback
 * that will actually fire, because a mismatched pair fails at the cast with ClassCastException.
 */
package listeners

import android.database.Cursor
import android.util.Log
import android.view.Display
import android.widget.Toast
import com.google.android.play.core.review.ReviewInfo
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.sentry.D0_2
import io.sentry.k1_2
import net.zennorel.R
import net.zennorel.ui.main.MainActivity
import screens.NoticeFragment
import java.util.concurrent.CountDownLatch

class CallbackListener(private val op: Int, private val obj: Any) : s0.j_2.a_2,
    androidx.media3.exoplayer.source.l_2.a_2, O0.l_2.c_2.a_2, x0.e_2.a_2, s3.a_2.a_3, r3.p_2.a_2,
    Deferred.DeferredHandler<Any?>, Y3.a_2, Y3.f_2, D0_2, io.sentry.util.c_2.a_2, W4.a_2, f.b_2 {

    override fun a(task: W4.m_2) {
        val mainActivity = obj as MainActivity
        // On success the ReviewInfo is stored on MainActivity; on failure nothing is stored and
        // the exception is only read.
        if (task.b()) {
            mainActivity.reviewInfo = task.a() as ReviewInfo
        } else {
            // The failure is read while holding the lock of task.a, and its message is then
            // discarded.
            val exception = synchronized(task.a) { task.e }
            exception?.message
        }
    }

    override fun accept(o: Any?) {
        val transport = obj as io.sentry.transport.b_2
        val hint = o as io.sentry.hints.g_2
        hint.b()
        transport.c.logger.g(k1_2.DEBUG, "Envelope enqueued")
    }

    override fun apply(o: Any?): Any? {
        val eventStore = obj as r3.p_2
        val cursor = o as Cursor
        // Walks every remaining row, marking each id from column 0 as MESSAGE_TOO_OLD together
        // with the type string from column 1; the callback always returns null.
        while (cursor.moveToNext()) {
            val id = cursor.getInt(0)
            val type = cursor.getString(1)
            eventStore.d(id, n3.c_2.a_2.MESSAGE_TOO_OLD, type)
        }
        return null
    }

    override fun b(display: Display?) {
        val releaseHelper = obj as O0.l_2
        if (display != null) {
            // Frame period in nanoseconds: at 60 Hz, 1e9 / 60 gives 16666666, and l becomes 80% of
            // that, 13333333.
            releaseHelper.k = (1e9 / display.refreshRate).toLong()
            releaseHelper.l = 80 * releaseHelper.k / 100
        } else {
            s0.k_2.f("Unable to query display refresh rate")
            // With no display, both fields get the same negative constant instead of a computed
            // period.
            releaseHelper.k = -0x7fffffffffffffffL
            releaseHelper.l = -0x7fffffffffffffffL
        }
    }

    override fun c(o: Any?) {
        val fragment = obj as NoticeFragment
        // The toast appears only when the value is true; false does nothing.
        val textSelectionModeChanged: Boolean = o as Boolean
        if (textSelectionModeChanged) Toast.makeText(
            fragment.requireContext(),
            R.string.one_string_selected_msg,
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun d(): Any? {
        (obj as q3.h_2).i.c()
        return null
    }

    override fun then(task: Y3.g_2): Any? {
        (obj as CountDownLatch).countDown()
        return null
    }

    override fun invoke(o: Any?) {
        // Op 0 passes B_2.M to X, op 1 passes the list to b0, and any other op only casts o and
        // calls nothing.
        when (op) {
            0 -> (o as p0.y_2.c_2).X((obj as listeners.B_2).M)
            1 -> (o as p0.y_2.c_2).b0(obj as List<*>)
            else -> o as z0.b_2
        }
    }

    override fun h(o: Any?): Y3.g_2 {
        return FirebaseRemoteConfig.g(obj as FirebaseRemoteConfig, o as Void?)
    }

    override fun handle(provider: Provider<Any?>) {
        val crashlyticsProxy = obj as i5.c_2
        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
        crashlyticsProxy.b.set(provider.get() as i5.a_2)
    }

    override fun k(scope: io.sentry.I_2) {
        // Op 13 passes obj as a String to scope.o; every other op installs a z0.c_2 built from the
        // gesture listener and this scope.
        if (op == 13) {
            scope.o(obj as String)
        } else {
            val gestureListener = obj as io.sentry.android.core.internal.gestures.c_2
            scope.t(z0.c_2(gestureListener, 4, scope))
        }
    }
}
