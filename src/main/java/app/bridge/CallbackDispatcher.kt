/*
 * Gathers many single-method callback interfaces in one class whose constructor mode picks the
 * branch inside the methods that check it: JSON entry parsing, playback listener notification,
 * flag forwarding, and turning cursors or messages into lists and byte arrays. Methods that never
 * read mode, such as codec ranking and the uptime clock, act the same for every instance. The only
 * state is mode, so each call's result depends on mode and its arguments alone.
 */
package app.bridge

import analytics.MessagingEvent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import android.util.JsonReader
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoTimeoutException
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.mediacodec.d_2
import app.events.ResultCallback
import callbacks.Receiver
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.appevents.`AppEventsManager$start$1`
import com.facebook.internal.FeatureManager
import com.facebook.internal.instrument.InstrumentManager
import com.facebook.login.widget.LoginButton
import com.google.firebase.messaging.ProtoEncoderDoNotUse
import com.google.protobuf.CodedOutputStream
import common.EventDispatcher
import common.Platform
import crash.ReportJsonParser
import io.sentry.o1_2
import java.io.IOException
import org.json.JSONObject
import persistence.EventStore
import playback.Listener
import serialization.SerializableMessage
import transport.EventTransformer
import transport.ScheduleCallback
import updates.Event
import updates.EventHandler

/**
 * Mode values without their own branch fall into each method's else case, so an unlisted mode
 * silently takes the default path.
 */
class CallbackDispatcher(val mode: Int) : Receiver, EventDispatcher.Event, MediaCodecUtil.e_2,
    FacebookSdk.GraphRequestCreator, FeatureManager.Callback, ResultCallback, ScheduleCallback,
    EventStore.Function, ReportJsonParser.ObjectParser, EventTransformer, io.sentry.util.e_2.a_2,
    io.sentry.transport.f_2, io.sentry.util.c_2.a_2, o1_2.d_2, EventHandler {
    override fun readJson(reader: JsonReader): Any? {
        return when (mode) {
            19 -> {
                ReportJsonParser.parseEntry(reader)
            }
            else -> {
                ReportJsonParser.parseItem(reader)
            }
        }
    }

    override fun handleEvent(event: Event) {
        // The event needs no handling here.
    }

    /**
     * Ranks a decoder by the string in a: 1 for the OMX.google or c2.android prefixes, -1 for
     * OMX.MTK.AUDIO.DECODER.RAW only below SDK 26, else 0. For example, that MTK name gives -1 on
     * SDK 25 but 0 on SDK 26.
     */
    override fun f(o: Any?): Int {
        val codec = o as d_2
        return if (codec.a.startsWith("OMX.google") || codec.a.startsWith("c2.android")) {
            1
        } else {
            if (Platform.sdkInt < 26 && codec.a.equals("OMX.MTK.AUDIO.DECODER.RAW")) -1 else 0
        }
    }

    override fun g(): Any =
        io.sentry.metrics.d_2()

    /**
     * Mode 8 reports the wrapped timeout as an error, and any other mode calls onStopped. The cast
     * throws if the argument is not a Listener.
     */
    override fun invoke(listener: Any?) {
        val delegate = listener as Listener
        when (mode) {
            8 -> {
                // Reports a timeout as a playback error.
                val timeout = ExoTimeoutException(1)
                delegate.onPlaybackError(
                    ExoPlaybackException(
                        2,
                        timeout,
                        1003
                    )
                )
            }
            else -> {
                delegate.onStopped()
                return
            }
        }
    }

    /**
     * Mode 12 forwards the flag to FacebookSdk.c, mode 13 to AppEventsManager$start$1.e, and any
     * other mode to InstrumentManager.b.
     */
    override fun onCompleted(enabled: Boolean) {
        return when (mode) {
            12 -> FacebookSdk.c(enabled)

            13 -> `AppEventsManager$start$1`.e(enabled)

            else -> InstrumentManager.b(enabled)
        }
    }

    override fun apply(input: Any?): Any? {
        when (mode) {
            17 -> {
                val database = input as SQLiteDatabase
                // Mode 17 returns each transport context that has at least one event. The join
                // would repeat a context once for each of its events, and distinct removes those
                // repeats. The empty argument array matches a query with no placeholders.
                return EventStore.withCursor(
                    database.rawQuery(
                        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        arrayOf<String>()
                    ),
                    RowMapper(11)
                ) as List<*>
            }
            18 -> {
                // Concatenates the blobs of all rows into one array.
                val arrayOfParcel = ArrayList<ByteArray>()
                // k sums the blob sizes in the first pass so the output is allocated only once.
                // Blobs of 3 and 5 bytes give an 8-byte array, with the second copied at offset 3.
                // A cursor with no rows yields an empty array.
                var k = 0
                val cursor = input as Cursor
                while (cursor.moveToNext()) {
                    val byteArray = cursor.getBlob(0)
                    arrayOfParcel.add(byteArray)
                    k += byteArray.size
                }
                val arrayOfByte = ByteArray(k)
                var int = 0
                for (element in arrayOfParcel) {
                    System.arraycopy(element, 0, arrayOfByte, int, element.size)
                    int += element.size
                }
                return arrayOfByte
            }
            21 -> return ProtoEncoderDoNotUse.encode(input as MessagingEvent)
            else -> {
                // Other modes size a buffer from serializedSize(null), write the message into it,
                // and return it only when V() on the stream reports 0. Any other value throws
                // IllegalStateException. An IOException while writing becomes a RuntimeException
                // carrying the message's own byte-array error text.
                val message = input as SerializableMessage
                try {
                    var i = message.serializedSize(null)
                    var arrayOfByte = ByteArray(i)
                    val codedOutputStream = CodedOutputStream.a_2(i, arrayOfByte)
                    message.writeTo(codedOutputStream)
                    if (codedOutputStream.V() == 0) {
                        return arrayOfByte
                    }
                    throw IllegalStateException("Did not write as much data as expected.")
                } catch (iOException: IOException) {
                    throw RuntimeException(
                        message.serializationErrorMessage("byte array"), iOException
                    )
                }
            }
        }
    }

    override fun createPostRequest(accessToken: AccessToken?,
                                   graphPath: String?, graphObject: JSONObject?,
                                   callback: GraphRequest.Callback?): GraphRequest {
        return FacebookSdk.e(
            accessToken,
            graphPath,
            graphObject,
            callback
        )
    }

    override fun onError(error: Exception?) {
        // Errors are ignored.
    }

    override fun accept(hint: Any?) {
        (hint as io.sentry.hints.k_2).d(true)
    }

    override fun onLoginResult(result: Any?) {
        LoginButton.c(result as CallbackManager.ActivityResultParameters)
    }

    /**
     * Uptime is monotonic and excludes deep sleep, so wall-clock changes do not move it.
     */
    override fun e(): Long =
        SystemClock.uptimeMillis()

}
