/*
 * Routes many unrelated callback interfaces through one object. Each override casts target to the
 * type it needs and forwards the event. onActivityResult, invoke and then also pick a branch by
 * kind. The pair of constructor values must match the override that fires: if target is not of the
 * type that override casts to, a ClassCastException is thrown. No state is kept between calls
 * beyond kind and target.
 */
package app.callbacks

import activityresult.ActivityResultCallback
import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.fragment.app.H_2
import androidx.media3.exoplayer.drm.b_2
import app.callback.AvatarFragment
import app.callback.ProfileEditFragment
import app.util.CallbackRegistry
import extensions.MessageUtils
import com.appsflyer.internal.AFb1vSDK
import com.appsflyer.internal.AFf1iSDK
import com.appsflyer.internal.AFf1lSDK
import com.facebook.GraphResponse
import com.facebook.gamingservices.ContextChooseDialog
import com.facebook.gamingservices.cloudgaming.DaemonRequest
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import compat.ContentInfoCompat
import compat.OnApplyWindowInsetsListener
import compat.ViewCompat
import compat.WindowInsetsCompat
import crashlytics.RolloutsStateListener
import exoplayer.PlaybackInfo
import interop.RemoteConfigInterop
import io.sentry.D0_2
import io.sentry.I_2
import io.sentry.W_2
import io.sentry.X_2
import mediautil.Consumer
import mediautil.ListenerSet
import net.zennorel.ui.passcode.PasscodeFragment
import net.zennorel.ui.passcode.PinView
import net.zennorel.ui.view.StatusBarSpacer
import persistence.EventStore
import player.PlaybackParameters
import player.Player
import player.Tracks
import synchronization.SynchronizationGuard
import tasks.ActivityComponents
import tasks.PurchaseResender
import tasks.TaskContinuation
import java.util.concurrent.atomic.AtomicReference

/** Shared callback whose behaviour depends on [kind]; [target] is the object it acts on. */
class MultiCallback(val kind: Int, val target: Any?) :
    InputConnectionCompat.OnCommitContentListener, H_2, ListenerSet.Event<Any?>, Consumer<Any?>, AFf1iSDK,
    DaemonRequest.Callback, SynchronizationGuard.CriticalSection<Any?>, Deferred.DeferredHandler<Any?>,
    TaskContinuation<Any?, Any?>, W_2.b_2, D0_2, PinView.OnPinCompleteListener, ActivityResultCallback<Any?>,
    OnApplyWindowInsetsListener, CallbackRegistry.Callback {

    /**
     * Compares the entered pin with the value from getPinUseCase. On a match it calls
     * setPinUseCase with the stored pin and false. In both cases it publishes the outcome to
     * hasPin. For example, stored "1234" and entered "1234" post true, while entered "1243" posts
     * false and skips the setter.
     */
    override fun onPinComplete(pin: String) {
        val pinInputFragment = target as PasscodeFragment
        val pinViewModel = pinInputFragment.viewModel.value
        val pinState = pinViewModel.getPinUseCase.invoke()
        val validPin = pin == pinState
        if (validPin) {
            pinViewModel.setPinUseCase.invoke(pinState, false)
        }

        pinViewModel.hasPin.setValue(validPin)
    }

    override fun accept(o: Any?) {
        val error = target as Exception
        (o as b_2.a_2).e(error)
    }

    /**
     * Stores the top of the type-1 insets as the spacer's height. It requests a layout so the new
     * height takes effect, then returns the insets it received.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val spacer = target as StatusBarSpacer
        spacer.statusBarHeight = insets.impl.getInsets(1).top
        spacer.requestLayout()
        return insets
    }

    /**
     * Kind 17 expects an AvatarFragment target and every other kind a ProfileEditFragment. Both
     * branches act only when o is true. They then show a message only if imageHelper returns a
     * non-zero resource id, since zero cannot be passed to getString.
     */
    override fun onActivityResult(o: Any?) {
        when (kind) {
            17 -> {
                val fragment = target as AvatarFragment
                val granted = o as Boolean
                if (granted) {
                    val messageRes = fragment.imageHelper.getErrorMessageRes(fragment)
                    if (messageRes != 0) {
                        val string = fragment.getString(messageRes)
                        MessageUtils.showMessage(fragment, string)
                    }
                }
            }

            else -> {
                val fragment = target as ProfileEditFragment
                val granted = o as Boolean
                if (granted) {
                    val messageRes = fragment.imageHelper.getErrorMessageRes(fragment)
                    if (messageRes != 0) {
                        val string = fragment.getString(messageRes)
                        MessageUtils.showMessage(fragment, string)
                    }
                }
            }
        }
    }

    /**
     * The critical section's value is whatever the EventStore target loads.
     */
    override fun execute(): Any? {
        return (target as EventStore).load()
    }

    override fun onCommitContent(
        inputContentInfoCompat: InputContentInfoCompat,
        flags: Int,
        opts: Bundle?
    ): Boolean {
        val view = target as View
        val sdkInt = Build.VERSION.SDK_INT
        var optsInternal = opts
        // On API 25 and above, bit 1 of flags asks for a permission grant. If requestPermission
        // throws, the content is refused with false before anything is delivered.
        if (sdkInt >= 25 && (flags and 1) != 0) {
            try {
                inputContentInfoCompat.impl.requestPermission()
            } catch (e: Exception) {
                return false
            }
            val inputContentInfo = inputContentInfoCompat.impl.getInputContentInfo() as Parcelable
            // The caller's bundle is copied rather than written into, or a fresh one is made when
            // opts is null. The platform content info is then attached under the extra key.
            optsInternal = if (optsInternal == null) Bundle() else Bundle(optsInternal)
            optsInternal.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
        }

        val description = inputContentInfoCompat.impl.getDescription()
        val impl = inputContentInfoCompat.impl
        // The clip carries the description and a single item holding the content URI.
        val clip = ClipData(description, ClipData.Item(impl.getContentUri()))

        val payload: ContentInfoCompat.BuilderCompat
        // API 31 and above use the dedicated builder. Older versions fill the compat builder's
        // fields directly. Both tag the payload with source 2.
        if (sdkInt >= 31) {
            payload = ContentInfoCompat.BuilderCompat31Impl(clip, 2)
        } else {
            val compatPayload = ContentInfoCompat.BuilderCompatImpl()
            payload = compatPayload
            compatPayload.clip = clip
            compatPayload.source = 2
        }
        payload.setLinkUri(impl.getLinkUri())
        payload.setExtras(optsInternal)

        // Returns true only when performReceiveContent gives back null, meaning no part of the
        // payload is left over.
        return ViewCompat.performReceiveContent(view, payload.build()) == null
    }

    override fun h(): Any? {
        return (target as X_2).L0()
    }

    /**
     * Gets the interop from the provider and subscribes the target listener to rollout state under
     * the name "firebase".
     */
    override fun handle(provider: Provider<Any?>) {
        val listener = target as RolloutsStateListener
        (provider.get() as RemoteConfigInterop).registerRolloutsStateSubscriber("firebase", listener)
        Log.isLoggable("FirebaseCrashlytics", 3)
    }

    /**
     * Kind 2 expects a PlaybackInfo target and reports its isLoading flag. Kind 3 expects Tracks
     * and reports them. Any other kind expects PlaybackParameters. For example, kind 3 with a
     * Tracks target calls onTracksChanged on the listener passed as o.
     */
    override fun invoke(o: Any?) {
        when (kind) {
            2 -> {
                val playbackInfo = target as PlaybackInfo
                val listener = o as Player.Listener
                listener.onIsLoadingChanged(playbackInfo.isLoading)
            }

            3 -> {
                val tracks = target as Tracks
                val listener = o as Player.Listener
                listener.onTracksChanged(tracks)
            }

            else -> {
                val parameters = target as PlaybackParameters
                (o as Player.Listener).onPlaybackParametersChanged(parameters)
            }
        }
    }

    /**
     * Replaces whatever the AtomicReference target held with the result of scope.w().
     */
    override fun k(scope: I_2) {
        (target as AtomicReference<Any?>).set(scope.w())
    }

    /**
     * Forwards the fragment result to the stored lambda, swapping the order to requestKey first,
     * then result.
     */
    override fun m(result: Bundle, requestKey: String) {
        val callback = target as (String, Bundle) -> Unit
        callback.invoke(requestKey, result)
    }

    override fun onCompleted(response: GraphResponse?) {
        ContextChooseDialog.a(target as ContextChooseDialog, response)
    }

    override fun onRemoteConfigUpdateFinished(sdk: AFf1lSDK?) {
        AFb1vSDK.e(target as AFb1vSDK, sdk)
    }

    /**
     * Kind 10 copies the task outcome into the resender: the result on success, or the exception
     * on failure when one exists. A failed task with a null exception sets neither, and null is
     * returned either way. Kind 11 and every other kind delegate to static FirebaseRemoteConfig
     * functions.
     */
    override fun then(task: ActivityComponents<Any?>): Any? {
        when (kind) {
            10 -> {
                val resender = target as PurchaseResender<Any?>
                if (task.isSuccessful()) {
                    resender.setResult(task.getResult())
                } else if (task.getException() != null) {
                    resender.setException(task.getException())
                }
                return null
            }

            11 -> return FirebaseRemoteConfig.b(target as FirebaseRemoteConfig, task)

            else -> return FirebaseRemoteConfig.d(target as ActivityComponents<*>, task)
        }
    }
}
