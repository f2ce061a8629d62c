/*
 * Adapts several callback interfaces, with the constructor mode picking the branches. It parses
 * build-id and file JSON objects into BuildIdMapping and FileEntry, reads a single long from a
 * cursor, reports the target SDK, configures Sentry options and forwards flags by mode. Two
 * methods pass mode itself on, to a DRM session and to a playback listener, so the same number is
 * both selector and payload. No other state is kept.
 */
package app.bridge

import android.content.Context
import android.content.pm.ApplicationInfo
import android.database.Cursor
import android.util.Base64
import android.util.JsonReader
import androidx.fragment.app.a0_2
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import app.callbacks2.ConfigEvent
import async.AsyncResult
import async.SuccessStep
import com.facebook.FacebookSdk
import com.facebook.appevents.`AppEventsManager$start$1`
import com.facebook.internal.FeatureManager
import com.facebook.internal.instrument.InstrumentManager
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import common.EventDispatcher
import common.ValueConsumer
import crash.ReportJsonParser
import io.sentry.D0_2
import io.sentry.I_2
import io.sentry.K0_2
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.o1_2
import persistence.EventStore
import playback.Listener
import report.BuildIdMapping
import report.FileEntry

class ConfigAdapter(val mode: Int) : EventDispatcher.IterationFinishedEvent, MediaCodecUtil.e_2,
    FeatureManager.Callback, EventStore.Function, TextInputLayout.e_2,
    LibraryVersionComponent.VersionExtractor<Context>, ReportJsonParser.ObjectParser, SuccessStep, D0_2,
    K0_2.a_2, EventDispatcher.Event, ValueConsumer {
    override fun accept(session: Any?) {
        (session as androidx.media3.exoplayer.drm.b_2.a_2).d(mode)
    }

    /**
     * Advances the cursor one row and returns column 0 as a Long, or null when no row is left.
     * Because it moves the cursor, a second call reads the next row.
     */
    override fun apply(input: Any?): Any? {
        val cursor = input as Cursor
        if (!cursor.moveToNext()) {
            return null
        }
        return cursor.getLong(0)
    }

    override fun readJson(reader: JsonReader): Any? {
        return when (mode) {
            19 -> {
                var s: String? = null
                var s2: String? = null
                var s3: String? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    val nextName = reader.nextName()
                    // Unknown keys are skipped, and an explicit null string for a known key throws
                    // at once. Missing keys are reported only after endObject, all together in a
                    // fixed order. For example, an object with only arch fails with "Missing
                    // required properties: libraryName buildId".
                    when (nextName) {
                        "arch" -> {
                            s = reader.nextString()
                            if (s == null) {
                                throw NullPointerException("Null arch")
                            }
                        }
                        "libraryName" -> {
                            s2 = reader.nextString()
                            if (s2 == null) {
                                throw NullPointerException("Null libraryName")
                            }
                        }
                        "buildId" -> {
                            s3 = reader.nextString()
                            if (s3 == null) {
                                throw NullPointerException("Null buildId")
                            }
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                var missing = ""
                if (s == null) {
                    missing = " arch"
                }
                if (s2 == null) {
                    missing += " libraryName"
                }
                if (s3 == null) {
                    missing += " buildId"
                }
                if (missing.isEmpty()) {
                    return BuildIdMapping(s, s2, s3)
                }
                throw IllegalStateException("Missing required properties:$missing")

            }
            20 -> {

                var nextString4: String? = null
                var bArr: ByteArray? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    val nextName5 = reader.nextName()
                    if (nextName5 == "filename") {
                        nextString4 = reader.nextString()
                        if (nextString4 == null) {
                            throw NullPointerException("Null filename")
                        }
                    } else if (!nextName5.equals("contents")) {
                        reader.skipValue()
                    } else {
                        val nextString5 = reader.nextString()
                        // Base64.decode throws IllegalArgumentException on malformed input, so bad
                        // contents fail here before the null check is reached.
                        val decode: ByteArray? = Base64.decode(nextString5, 2)
                        if (decode != null) {
                            bArr = decode
                        } else {
                            throw NullPointerException("Null contents")
                        }
                    }
                }
                reader.endObject()
                // As in mode 19, missing fields are collected after the object ends. An object
                // with neither key fails with "Missing required properties: filename contents".
                var missing = ""
                if (nextString4 == null) {
                    missing += " filename"
                }
                if (bArr == null) {
                    missing += " contents"
                }
                if (missing.isEmpty()) {
                    return FileEntry(nextString4, bArr)
                }
                throw IllegalStateException("Missing required properties:$missing")

            }
            else -> {
                ReportJsonParser.parseItem(reader)
            }
        }
    }

    /**
     * Returns the target SDK level as a decimal string, or an empty string when the context has no
     * application info.
     */
    override fun extract(context: Context): String {
        val applicationInfo: ApplicationInfo? = context.applicationInfo
        return if (applicationInfo != null) applicationInfo.targetSdkVersion.toString() else ""
    }

    /**
     * Sets the DSN, the prod environment and a before-send callback. The callback is a
     * CallbackDispatcher in mode 26, which matches no branch there, so every mode-checked method
     * of that instance takes its else path.
     */
    override fun b(options: o1_2) {
        val sentryAndroidOptions = options as SentryAndroidOptions
        sentryAndroidOptions.setDsn("https://PUBLIC_KEY@o0.ingest.sentry.io/0")
        sentryAndroidOptions.setEnvironment("prod")
        sentryAndroidOptions.setBeforeSend(CallbackDispatcher(26))
    }

    /**
     * Unlike CallbackDispatcher.f, only the OMX.google prefix scores 1 and no name scores -1;
     * everything else scores 0.
     */
    override fun f(o: Any?): Int {
        val codec = o as androidx.media3.exoplayer.mediacodec.d_2
        return if (codec.a.startsWith("OMX.google")) 1 else 0
    }

    override fun fetchRemoteConfig(input: Any?): AsyncResult {
        return FirebaseRemoteConfig.e(input as com.google.firebase.remoteconfig.internal.c_2.a_2)
    }

    override fun invoke(listener: Any?) {
        return (listener as Listener).setMode(mode)
    }

    /**
     * Passes to s a new a0_2 built from 14 and this same scope.
     */
    override fun k(scope: I_2) {
        scope.s(a0_2(14, scope))

    }

    /**
     * A null or non-ConfigEvent argument makes the cast throw.
     */
    override fun onEvent(event: Any?, flags: Flags) {
        // Only the type of the event is checked.
        event as ConfigEvent
    }

    /**
     * Mode 11 forwards to FacebookSdk.h, modes 12 and 13 to two AppEventsManager$start$1
     * functions, and any other mode to InstrumentManager.c.
     */
    override fun onCompleted(enabled: Boolean) {
        return when (mode) {
            11 -> FacebookSdk.h(enabled)

            12 -> `AppEventsManager$start$1`.g(enabled)

            13 -> `AppEventsManager$start$1`.d(enabled)

            else -> InstrumentManager.c(enabled)
        }
    }
}
