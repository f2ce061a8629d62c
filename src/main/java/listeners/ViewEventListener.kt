/*
 * Routes view, scroll, media, input-content, link and task callbacks to the object captured in
 * obj, casting obj per callback. In i, c, invoke and then, op picks the branch and the last branch
 * is the fallback for any other op. In the scroll branch for feeds, paging state on the fragment's
 * view model drives loading; other overrides mostly delegate straight through.
 */
package listeners

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewModelScope
import base.BaseFragment
import com.facebook.login.LoginFragment
import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import feed.FeedFragment
import handlers.InputHandler
import info.InfoFragment
import info.InfoScreenType
import io.sentry.D0_2
import kotlinx.coroutines.launch
import net.zennorel.ui.chat.ChatInputView
import net.zennorel.ui.view.ImageInputEditText
import pickers.ImagePickerFragment
import pickers.PhotoPickerFragment
import screens.ScrollFragment
import signup.SignUpFragment
import widgets.LinkTextView

class ViewEventListener(private val op: Int, private val obj: Any) : s0.j_2.a_2, listeners.J_2.a_2, Q0.e_2.d_2,
    f.b_2, s3.a_2.a_3, Deferred.DeferredHandler<Any?>, Y3.a_2, D0_2, LinkTextView.OnLinkClickListener,
    NestedScrollView.c_2, T.e_2.c_2 {
    override fun d(): Any? {
        return (obj as r3.c_2).g()
    }

    override fun k(scope: io.sentry.I_2) {
        scope.u(obj as io.sentry.O_2)
    }

    override fun i(view: NestedScrollView, scrollY: Int, oldScrollY: Int) {
        when (op) {
            13 -> {
                // Example: with child height 3000 and view height 1000, a load starts once scrollY
                // reaches 2000 while moving down.
                val fragment = obj as FeedFragment
                // scrolled down to the bottom of the content
                if (scrollY >= view.getChildAt(view.childCount - 1).measuredHeight - view.measuredHeight
                    && scrollY > oldScrollY
                ) {
                    val viewModel = fragment.viewModel()
                    if (!viewModel.isLastPage) {
                        // The page number is incremented before loadPage is launched, so loadPage
                        // sees the new page; once isLastPage is true no further pages are
                        // requested.
                        viewModel.page++
                        viewModel.viewModelScope.launch { viewModel.loadPage() }
                    }
                }
            }
            else -> {
                val fragment = obj as ScrollFragment
                // Scroll events are passed on only while the fragment's view lifecycle is at least
                // RESUMED.
                if (fragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    fragment.onContentScrolled()
                }
            }
        }
    }

    override fun a(timeUs: Long): Long {
        val seekMap = obj as Q0.v_2
        // Scales microseconds by e per second and clamps to the range 0 to j-1: with e = 1000 and
        // timeUs = 2500000 the result is 2500, or 1999 if j is 2000.
        return s0.z_2.j(timeUs * seekMap.e / 1000000L, 0L, seekMap.j - 1L)
    }

    override fun c(o: Any?) {
        when (op) {
            // Op 5 delegates to LoginFragment, op 14 goes to the image picker, and any other op
            // goes to the photo picker; a null Uri is ignored.
            5 -> LoginFragment.c(obj as Function1<*, *>, o as f.a_2)
            14 -> {
                val fragment = obj as ImagePickerFragment
                val imgUri: Uri? = o as Uri?
                if (imgUri != null) fragment.viewModel().onImagePicked(imgUri)
            }
            else -> {
                val fragment = obj as PhotoPickerFragment
                val imgUri: Uri? = o as Uri?
                if (imgUri != null) fragment.viewModel().onImagePicked(imgUri)
            }
        }
    }

    override fun e(
        inputContentInfo: T.f_2,
        tagLabelEnabled: Int,
        opts: Bundle?
    ): Boolean {
        val view = obj as ImageInputEditText
        val linkContentView: Boolean = true
        // flag 1 asks for a read permission grant on the content URI
        if (Build.VERSION.SDK_INT >= 25 && tagLabelEnabled and 1 != 0) {
            try {
                // If requesting the permission throws, the content is refused by returning false.
                inputContentInfo.a.b()
            } catch (e: Exception) {
                return false
            }
        }
        val mimeTypes = view.imgTypeString
        // The first matching mime type returns true even if no listener or inputListener is set,
        // so the content counts as handled; false comes only when no type matches.
        for (mimeType in mimeTypes) {
            if (inputContentInfo.a.description.hasMimeType(mimeType)) {
                val listener = view.imageListener
                if (listener != null) {
                    val chatInputView = (listener as InputHandler).target as ChatInputView
                    val inputListener = chatInputView.inputListener
                    if (inputListener != null) {
                        val uri = inputContentInfo.a.a()
                        inputListener.onImageSelected(uri)
                        return linkContentView
                    }
                }
                return linkContentView
            }
        }
        return false
    }

    override fun onLinkClicked() {
        val fragment: BaseFragment = obj as SignUpFragment
        val navigator = fragment.navigator()
        val bundle = Bundle()
        // The policy screen is chosen by passing the POLICY enum name under ARG_SCREEN_TYPE in the
        // new fragment's arguments.
        bundle.putString("ARG_SCREEN_TYPE", InfoScreenType.POLICY.name)
        val infoFragment: Fragment = InfoFragment()
        infoFragment.arguments = bundle
        navigator.open(infoFragment, true)
    }

    override fun handle(provider: Provider<Any?>) {
        AnalyticsDeferredProxy.a(obj as AnalyticsDeferredProxy, provider)
    }

    override fun invoke(o: Any?) {
        when (op) {
            // Op 0 passes a u_2 to D, op 1 passes the enclosing B_2's N to D, and any other op
            // passes an I_2 to c.
            0 -> (o as p0.y_2.c_2).D(obj as p0.u_2)
            1 -> (o as p0.y_2.c_2).D((obj as listeners.B_2.b_2).`this$0`.N)
            else -> (o as p0.y_2.c_2).c(obj as p0.I_2)
        }
    }

    override fun then(task: Y3.g_2): Any? {
        return when (op) {
            8 -> {
                // Op 8 returns true whenever the task succeeded, even if the file could not be
                // deleted, and false when the task failed.
                obj as l5.N_2
                val deleted: Boolean
                if (task.n()) {
                    val fileStore = task.j() as l5.F_2
                    Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
                    val file = fileStore.b()
                    if (file.delete()) {
                        file.path
                        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
                    } else {
                        file.path
                    }
                    deleted = true
                } else {
                    task.i()
                    deleted = false
                }
                deleted
            }
            else -> {
                // Any other op copies the task's result or exception into the completion source; a
                // failure with a null exception sets nothing.
                val completionSource = obj as Y3.h_2
                if (task.n()) {
                    completionSource.d(task.j())
                } else if (task.i() != null) {
                    completionSource.c(task.i())
                }
                null
            }
        }
    }
}
