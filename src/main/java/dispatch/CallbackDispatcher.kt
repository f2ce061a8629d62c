/*
 * Routes many unrelated callback interfaces through one class that holds an integer kind and an
 * untyped target. Each method casts target, and often its argument, to the type that its branch
 * expects, so a caller must pair kind and target correctly or a ClassCastException follows. Only
 * accept, apply, c and k read kind. The other methods ignore kind and forward to a static helper
 * or a method on target. The largest branch, apply with kind 8, sends a gzip-compressed JSON POST
 * and turns the outcome into a status-bearing response.
 */
package dispatch

import android.database.Cursor
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import com.appsflyer.internal.AFb1vSDK
import com.appsflyer.internal.AFd1iSDK
import com.facebook.GraphResponse
import com.facebook.appevents.internal.FileDownloadTask
import com.facebook.appevents.ml.ModelManager
import com.facebook.gamingservices.ContextSwitchDialog
import com.facebook.gamingservices.cloudgaming.DaemonRequest
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.encoders.EncodingException
import com.google.firebase.perf.config.RemoteConfigManager
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent

import io.sentry.D0_2
import io.sentry.I_2
import io.sentry.k1_2
import io.sentry.s1_2

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import agreement.AgreementFragment
import app.callbacks2.MultiCallback
import app.links.PressableLinkSpan
import document.DocumentFragment

import net.zennorel.data.source.billing.BillingDataSource
import net.zennorel.ui.chat.ChatFragment
import net.zennorel.ui.tvshows.TvShowsFragment
import net.zennorel.ui.view.ImageInputEditText

import listeners.E_2

/**
 * kind is consulted only by the multi-branch methods, and each method casts target itself, so the
 * constructor enforces nothing.
 */
class CallbackDispatcher(@JvmField val kind: Int, @JvmField val target: Any?) : E_2.e_2<Any?>, s0.j_2.a_2,
        s0.e_2, AFd1iSDK.AFa1zSDK, FileDownloadTask.Callback, DaemonRequest.Callback,
        LoginClient.OnCompletedListener, r3.p_2.a_2<Any?, Any?>, R.d_2<Any?>, j5.a_2, Y3.a_2<Any?, Any?>,
        Y3.d_2, Y3.f_2<Any?, Any?>, h3.g_2<Any?, Any?>, io.sentry.util.c_2.a_2<Any?>, D0_2, f.b_2<Any?>,
        ImageInputEditText.Listener, PressableLinkSpan.OnClickListener {

    override fun a(str: String?, bundle: Bundle?) {
        AnalyticsDeferredProxy.b(this.target as AnalyticsDeferredProxy, str, bundle)
    }

    override fun accept(obj: Any?) {
        // Kind 3 casts obj to m1.c_2 and hands it to target's c. Every other kind casts target to
        // io.sentry.q_2 and obj to a hint.
        when (this.kind) {
            3 -> (this.target as com.google.common.collect.e_2.a_2).c(obj as m1.c_2)
            else -> {
                val client = (this.target as io.sentry.q_2)
                val hint = (obj as io.sentry.hints.i_2)
                // A false result from e() logs the timeout warning. A true result logs nothing.
                if (!hint.e()) {
                    client.g.g(k1_2.WARNING, "Timed out waiting for envelope submission.")
                }
            }
        }
    }

    override fun apply(obj: Any?): Any? {
        // Kind 8 performs the HTTP upload, kind 10 folds cursor rows into a map, and any other
        // kind delegates to EventGDTLogger.
        when (this.kind) {
            8 -> {
                val backend = (this.target as i3.b_2)
                val request = (obj as i3.b_2.a_2)
                val url = request.a
                if (Log.isLoggable(o3.a_2.b("CctTransportBackend"), 4)) {
                    String.format("Making request to: %s", url)
                }
                val connection = request.a.openConnection() as HttpURLConnection
                // The connect timeout is fixed at 30000 ms, while the read timeout comes from
                // backend.g.
                connection.connectTimeout = 30000
                connection.readTimeout = backend.g
                connection.doOutput = true
                // Redirects are not followed, so 301, 302 and 307 reach the redirect branch below,
                // which reads the Location header.
                connection.instanceFollowRedirects = false
                connection.requestMethod = "POST"
                connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
                connection.setRequestProperty("Content-Encoding", "gzip")
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Accept-Encoding", "gzip")
                // The X-Goog-Api-Key header is added only when request.c is non-null.
                val apiKey = request.c
                if (apiKey != null) {
                    connection.setRequestProperty("X-Goog-Api-Key", apiKey)
                }
                try {
                    // Closing the GZIPOutputStream writes the gzip trailer before responseCode is
                    // read, which matches the Content-Encoding: gzip header set above.
                    connection.outputStream.use { outputStream ->
                        GZIPOutputStream(outputStream).use { stream ->
                            backend.a.encode(request.b, BufferedWriter(OutputStreamWriter(stream)))
                        }
                    }
                } catch (e: ConnectException) {
                    Log.isLoggable(o3.a_2.b("CctTransportBackend"), 6)
                    return i3.b_2.b_3(500, null, 0L)
                } catch (e: UnknownHostException) {
                    Log.isLoggable(o3.a_2.b("CctTransportBackend"), 6)
                    return i3.b_2.b_3(500, null, 0L)
                } catch (e: EncodingException) {
                    Log.isLoggable(o3.a_2.b("CctTransportBackend"), 6)
                    return i3.b_2.b_3(400, null, 0L)
                } catch (e: IOException) {
                    Log.isLoggable(o3.a_2.b("CctTransportBackend"), 6)
                    return i3.b_2.b_3(400, null, 0L)
                }
                val responseCode = connection.responseCode
                if (Log.isLoggable(o3.a_2.b("CctTransportBackend"), 4)) {
                    String.format("Status Code: %d", responseCode)
                }
                o3.a_2.a("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
                o3.a_2.a("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
                val response: i3.b_2.b_3
                // Example: 404 returns (404, null, 0). 200 parses the body. 301, 302 and 307
                // return the Location header as a URL with a 0 third value.
                if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                    if (responseCode != 200) {
                        return i3.b_2.b_3(responseCode, null, 0L)
                    }
                    response = connection.inputStream.use { inputStream ->
                        val stream: InputStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                            GZIPInputStream(inputStream)
                        } else {
                            inputStream
                        }
                        stream.use { body ->
                            val nextRequestMillis = j3.n_2.a(BufferedReader(InputStreamReader(body))).a
                            i3.b_2.b_3(responseCode, null, nextRequestMillis)
                        }
                    }
                } else {
                    val location = connection.getHeaderField("Location")
                    response = i3.b_2.b_3(responseCode, URL(location), 0L)
                }
                return response
            }
            10 -> {
                @Suppress("UNCHECKED_CAST")
                val metadataByEvent = (this.target as MutableMap<Long, MutableSet<r3.p_2.b_2>>)
                val cursor = (obj as Cursor)
                while (cursor.moveToNext()) {
                    val eventId = (cursor.getLong(0))
                    var entries = (metadataByEvent[eventId])
                    // A set is created and stored the first time an eventId appears, so later rows
                    // with the same id add to that set.
                    if (entries == null) {
                        entries = HashSet()
                        metadataByEvent[eventId] = entries
                    }
                    entries.add(r3.p_2.b_2(cursor.getString(1), cursor.getString(2)))
                }
                return null
            }
            else -> return EventGDTLogger.a(this.target as EventGDTLogger, obj as SessionEvent)
        }
    }

    override fun b(e: Exception) {
        RemoteConfigManager.a(this.target as RemoteConfigManager, e)
    }

    override fun c(response: Any?) {
        // Kind 22 casts target to ChatFragment, and any other kind casts it to TvShowsFragment. In
        // both cases response is a Boolean, and a false value does nothing.
        when (this.kind) {
            22 -> {
                val fragment = (this.target as ChatFragment)
                val granted = (response as Boolean)
                if (granted) {
                    val code = (fragment.imageHelper.requestImage(fragment))
                    // A nonzero code from requestImage is passed to handleImageResult. Zero ends
                    // the handling here.
                    if (code != 0) {
                        fragment.handleImageResult(code)
                    }
                }
            }
            else -> {
                val fragment = (this.target as TvShowsFragment)
                val granted = (response as Boolean)
                if (granted) {
                    // The toast appears only after a grant, using the string resource id given in
                    // the call.
                    Toast.makeText(fragment.requireContext(), 2131952385, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * This is not an override, so callers reach it only through this concrete type. It forwards
     * the consume result and token to BillingDataSource.
     */
    fun d(billingResult: com.android.billingclient.api.a_2, purchaseToken: String) {
        BillingDataSource.onConsumeResponse(this.target as BillingDataSource, billingResult, purchaseToken)
    }

    /**
     * Opens a DocumentFragment whose arguments carry ARG_SCREEN_TYPE set to "TERMS", then passes
     * it to navigator.replaceFragment with true as the second argument.
     */
    override fun onClick() {
        val fragment = (this.target as AgreementFragment)
        val navigator = (fragment.navigator())
        val bundle = Bundle()
        bundle.putString("ARG_SCREEN_TYPE", "TERMS")
        val termsFragment = (DocumentFragment())
        termsFragment.arguments = bundle
        navigator.replaceFragment(termsFragment, true)
    }

    /**
     * The response argument is ignored, and the result depends only on target.
     */
    override fun h(response: Any?): Y3.g_2<Any?> {
        val fetchResponse = (this.target as com.google.firebase.remoteconfig.internal.c_2.a_2)
        return Y3.j_2.e(fetchResponse)
    }

    /**
     * target is passed unchanged to the listener's w.
     */
    override fun invoke(listener: Any?) {
        val metadata = (this.target as r0.b_2)
        (listener as p0.y_2.c_2).w(metadata)
    }

    override fun k(scope: I_2) {
        // Kind 18 registers a MultiCallback built from the options, the constant 10 and the scope.
        // Any other kind treats target as a message string.
        when (this.kind) {
            18 -> {
                val options = (this.target as s1_2)
                scope.t(MultiCallback(options, 10, scope))
            }
            else -> {
                val message = (this.target as String)
                val breadcrumb = (io.sentry.e_2())
                // The new object gets "purchase" in e, the message in b and ERROR in f before it
                // is handed to scope.h.
                breadcrumb.e = "purchase"
                breadcrumb.b = message
                breadcrumb.f = k1_2.ERROR
                scope.h(breadcrumb)
            }
        }
    }

    override fun onComplete(file: File) {
        @Suppress("UNCHECKED_CAST")
        ModelManager.TaskHandler.Companion.a(this.target as List<ModelManager.TaskHandler>, file)
    }

    override fun onCompleted(response: GraphResponse) {
        ContextSwitchDialog.a(this.target as ContextSwitchDialog, response)
    }

    override fun onConfigurationChanged(value: Boolean) {
        AFb1vSDK.d(this.target as AFb1vSDK, value)
    }

    /**
     * When n() is true, the value from j() goes to source.d. Otherwise a non-null i() goes to
     * source.c, and when neither holds, source is untouched. The method always returns null.
     */
    override fun then(task: Y3.g_2<Any?>): Any? {
        @Suppress("UNCHECKED_CAST")
        val source = (this.target as Y3.h_2<Any?>)
        if (task.n()) {
            source.d(task.j())
        } else if (task.i() != null) {
            source.c(task.i())
        }
        return null
    }

    /**
     * This overload is chosen by its LoginClient.Result parameter, separate from the GraphResponse
     * overload above. It forwards the result to LoginFragment.d.
     */
    override fun onCompleted(result: LoginClient.Result) {
        LoginFragment.d(this.target as LoginFragment, result)
    }
}
