/*
 * Runs one deferred action chosen by the integer kind against a single target object, which each
 * branch casts to the type it expects. A target of the wrong type throws ClassCastException when
 * the runnable runs. Kinds 0 through 20 have their own branches, and any other value goes to the
 * purchases-dialog branch.
 */
package app.dispatch2

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import com.appsflyer.AFLogger
import com.facebook.appevents.UserDataStore
import com.facebook.appevents.codeless.CodelessManager
import com.facebook.bolts.Task
import com.facebook.bolts.TaskCompletionSource
import com.facebook.login.DeviceAuthDialog
import com.facebook.login.widget.ToolTipPopup
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.firebase.perf.metrics.AppStartTrace
import coroutines.TaskJob
import app.ui2.SpinnerHolder
import executors.ExecutorHolder
import kotlin.jvm.functions.Function1
import net.zennorel.ui.passcode.PinView
import app.purchases.PurchasesDialog
import state.StateHolder
import tasks.PendingTask
import timing.TimePoint

/**
 * kind is fixed at construction, so every run of one instance repeats the same action.
 */
class DispatchRunnable(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as Toolbar).o()
            1 -> {
                val bar = target as ContentLoadingProgressBar
                // Setting dismissed and removing any pending delayed show keeps a show that has
                // not started yet from appearing after this hide.
                bar.mDismissed = true
                bar.removeCallbacks(bar.mDelayedShow)
                bar.mPostedShow = false
                val currentTimeMillis = System.currentTimeMillis()
                val startTime = bar.mStartTime
                val elapsed = currentTimeMillis - startTime
                // Keep the bar visible for at least 500 ms once it was shown
                if (elapsed < 500L && startTime != -1L) {
                    // For example, if the bar appeared 200 ms ago, the hide is posted 300 ms
                    // later. The posted-hide flag stops a second hide from being queued.
                    if (!bar.mPostedHide) {
                        bar.postDelayed(bar.mDelayedHide, 500L - elapsed)
                        bar.mPostedHide = true
                    }
                } else {
                    // A start time of -1 means the bar was never shown, so it is hidden at once,
                    // as it is when 500 ms have already passed.
                    bar.visibility = View.GONE
                }
            }
            2 -> {
                val period = target as androidx.media3.exoplayer.source.m_2
                if (!period.N) {
                    period.r.b(period)
                }
            }
            3 -> (target as androidx.media3.ui.c_2).o()
            4 -> (target as StateHolder).setState(2)
            5 -> {
                target as androidx.room.t_2
                throw NullPointerException()
            }
            6 -> {
                target as androidx.room.v_2
                throw NullPointerException()
            }
            7 -> androidx.work.impl.background.systemalarm.c_2.b(target as androidx.work.impl.background.systemalarm.c_2)
            8 -> (target as TaskJob).cancel(null)
            9 -> (target as ExecutorHolder).process()
            10 -> AFLogger.b(target as Function1<*, *>)
            11 -> UserDataStore.b(target as Bundle)
            12 -> CodelessManager.a(target as String)
            13 -> Task.Companion.g(target as TaskCompletionSource<*>)
            14 -> DeviceAuthDialog.c(target as DeviceAuthDialog)
            15 -> ToolTipPopup.b(target as ToolTipPopup)
            16 -> (target as CarouselLayoutManager).h1()
            17 -> {
                val spinner = target as SpinnerHolder

                // The icon and the stored last state both follow whether the text view's popup is
                // showing right now.
                val popupShowing = spinner.textView.isPopupShowing
                spinner.setIconChecked(popupShowing)
                spinner.lastPopupShowing = popupShowing
            }
            18 -> {
                val trace = target as AppStartTrace
                // Only the first run sets the time point; later runs leave the recorded start and
                // duration untouched.
                if (trace.o == null) {
                    trace.o = TimePoint()
                    val startMicros = trace.c().micros
                    val builder = trace.e
                    builder.setStartMicros(startMicros)
                    // The duration runs from the time point that c() returns to the time point
                    // just created.
                    builder.setDurationMicros(trace.c().durationMicros(trace.o))
                    trace.e(builder)
                }
            }
            19 -> (target as PendingTask).execute()
            20 -> {
                val view = target as PinView
                view.pinListener.onPinEntered(view.pin)
            }
            else -> (target as PurchasesDialog).scrollview.e(View.FOCUS_DOWN)
        }
    }
}
