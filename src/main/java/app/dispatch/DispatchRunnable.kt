/*
 * Runs one of seventeen deferred actions when posted, chosen by an integer kind fixed at
 * construction. Each branch casts target and argument to the types that kind expects. It then
 * hands them to a media player listener, an analytics, login or messaging library callback, a
 * metrics collector, a Sentry cache call, a calendar list's layout restore, or a flag and view
 * update. A kind paired with values of the wrong types throws when the runnable runs, not when it
 * is built.
 */
package app.dispatch

import video.VideoEvents
import tasks.CompletionSource
import android.content.Context
import android.os.Parcelable
import android.util.Pair
import android.view.View
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.c_2
import androidx.media3.exoplayer.source.i_2
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.internal.AFi1kSDK
import com.facebook.appevents.AppEventsLoggerImpl
import com.facebook.appevents.suggestedevents.ViewOnClickListener
import com.facebook.internal.FetchedAppSettings
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.login.widget.LoginButton
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ImageDownload
import io.sentry.cache.f_2
import io.sentry.protocol.B_2
import kotlin.jvm.internal.Ref
import frames.FrameSize
import gauges.MetricCollector
import timing.Timestamp
import playback.SourceRegistry
import playback.DecoderStats
import garrodex.calendar.DreamCalendarFragment

/**
 * Runs one of several deferred callbacks: [kind] selects the action,
 * [target] and [argument] are the two values it works on.
 */
class DispatchRunnable(
    private val target: Any,
    private val kind: Int,
    private val argument: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                target as SourceRegistry.EventForwarder
                argument as Pair<*, *>
                // Kind 1 expects a Pair whose first value is an Int; both halves are cast and
                // handed to the event listener of the registry the forwarder belongs to.
                target.`this$0`.eventListener.onPeriodEvent(argument.first as Int, argument.second as i_2.b_2)
            }
            2 -> {
                target as c_2.a_2
                argument as Exception
                target.b.t(argument)
            }
            3 -> {
                target as c_2.a_2
                argument as DecoderStats
                // The empty block takes and releases the stats' lock, so writes that other threads
                // made while holding it are visible before the stats are passed on.
                synchronized(argument) {}
                target.b.g(argument)
            }
            4 -> {
                target as c_2.a_2
                argument as AudioSink.a_2
                target.b.o(argument)
            }
            5 -> {
                target as VideoEvents.Dispatcher
                argument as FrameSize
                target.listener.onFrameSizeChanged(argument)
            }
            6 -> {
                target as VideoEvents.Dispatcher
                argument as DecoderStats
                target.listener.onDecoderStats(argument)
            }
            7 -> {
                // Kinds 7 to 13 only forward both values to a static helper of the library class
                // named in the cast.
                target as AFi1kSDK
                argument as Runnable
                AFi1kSDK.a(target, argument)
            }
            8 -> {
                target as Context
                argument as AppEventsLoggerImpl
                AppEventsLoggerImpl.Companion.a(target, argument)
            }
            9 -> {
                target as String
                argument as String
                ViewOnClickListener.Companion.a(target, argument)
            }
            10 -> {
                target as FetchedAppSettingsManager.FetchedAppSettingsCallback
                argument as FetchedAppSettings
                FetchedAppSettingsManager.a(target, argument)
            }
            11 -> {
                target as String
                argument as LoginButton
                LoginButton.d(target, argument)
            }
            12 -> {
                target as FirebaseMessaging
                argument as CompletionSource
                FirebaseMessaging.a(target, argument)
            }
            13 -> {
                target as ImageDownload
                argument as CompletionSource
                ImageDownload.b(target, argument)
            }
            14 -> {
                target as MetricCollector
                argument as Timestamp
                // A null reading is skipped, so this branch adds only non-null entries to
                // readings.
                val reading = target.collectReading(argument)
                if (reading != null) {
                    target.readings.add(reading)
                }
            }
            15 -> {
                target as f_2
                argument as B_2?
                if (argument == null) {
                    io.sentry.cache.b_2.a(target.a, ".scope-cache", "user.json")
                } else {
                    io.sentry.cache.b_2.c(target.a, argument, ".scope-cache", "user.json")
                }
            }
            16 -> {
                target as DreamCalendarFragment
                argument as Parcelable
                val recyclerView: RecyclerView = target.recyclerDreams
                val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
                // If the list has no layout manager yet, the saved state is not restored and
                // nothing else happens.
                layoutManager?.onRestoreInstanceState(argument)
            }
            else -> {
                // Any kind not matched above, such as 0 or 17, lands here and must carry a
                // BooleanRef and a View, whose flag is set and which is enabled again.
                target as Ref.BooleanRef
                argument as View
                target.element = true
                argument.isEnabled = true
            }
        }
    }
}
