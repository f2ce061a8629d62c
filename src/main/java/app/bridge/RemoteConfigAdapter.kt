/*
 * Supplies further callbacks chosen by mode: a row-presence test on cursors, the minimum SDK as a
 * string, and JSON parsing into a RolloutAssignment with its nested RolloutVariant. It also
 * handles Sentry scopes and hints, runs Firebase task steps and looks up the optional FLAC
 * extractor constructor by reflection. Modes 8, 11, 12, 17, 19 and 22 each select a branch in one
 * method, and any other value takes that method's else path. Mode is the only state.
 */
package app.bridge

import android.content.Context
import android.content.pm.ApplicationInfo
import android.database.Cursor
import android.util.JsonReader
import async.AsyncResult
import async.ResultStep
import async.SuccessStep
import com.facebook.FacebookSdk
import com.facebook.appevents.`AppEventsManager$start$1`
import com.facebook.internal.FeatureManager
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import common.ValueConsumer
import crash.ReportJsonParser
import extractor.ConfigRule
import extractor.ExtractorRegistry
import io.sentry.D0_2
import io.sentry.I_2
import io.sentry.K0_2
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.o1_2
import java.lang.reflect.Constructor
import persistence.EventStore
import report.RolloutAssignment
import report.RolloutVariant

class RemoteConfigAdapter(val mode: Int) : ValueConsumer, ExtractorRegistry.ExtensionLoader.ConstructorSupplier,
    FeatureManager.Callback, EventStore.Function, LibraryVersionComponent.VersionExtractor<Context>,
    ReportJsonParser.ObjectParser, ResultStep, SuccessStep, D0_2, K0_2.a_2, io.sentry.util.c_2.a_2 {
    /**
     * Returns true when the cursor holds any row. Reading count does not move the cursor, so its
     * position is left as it was.
     */
    override fun apply(input: Any?): Any? {
        return (input as Cursor).count > 0
    }

    override fun accept(o: Any?) {
        return when (mode) {
            8 -> {
                (o as androidx.media3.exoplayer.source.p_2.b_2).b.a()
            }
            else -> {
                (o as io.sentry.hints.n_2).c(false)
            }
        }

    }

    /**
     * Works like ConfigAdapter.extract but reports minSdkVersion, giving an empty string when
     * application info is null.
     */
    override fun extract(context: Context): String {
        val applicationInfo: ApplicationInfo? = context.applicationInfo
        return if (applicationInfo != null) applicationInfo.minSdkVersion.toString() else ""
    }

    override fun fetchRemoteConfig(input: Any?): AsyncResult {
        return FirebaseRemoteConfig.f(input as com.google.firebase.remoteconfig.internal.c_2.a_2)
    }

    override fun readJson(reader: JsonReader): Any? {
        return when (mode) {
            17 -> {
                ReportJsonParser.parseRecord(reader)
            }
            else -> {
                // Other modes fill a builder from parameterKey, parameterValue, templateVersion
                // and the nested rolloutVariant object, skip unknown keys, and return build(). An
                // explicit null string for a key throws immediately. templateVersion is read with
                // nextLong, so a non-numeric value makes the reader throw.
                val builder = RolloutAssignment.Builder()
                reader.beginObject()
                while (reader.hasNext()) {
                    var nextName5 = reader.nextName()
                    if (nextName5.equals("parameterValue")) {
                        val nextString = reader.nextString()
                        if (nextString != null) {
                            builder.parameterValue = nextString
                        } else {
                            throw NullPointerException("Null parameterValue")
                        }
                    } else if (nextName5.equals("templateVersion")) {
                        builder.templateVersion = reader.nextLong()
                    } else if (nextName5.equals("rolloutVariant")) {
                        // The nested object is parsed fully before the outer loop continues, and a
                        // missing id fails right there. For example, a variant with only rolloutId
                        // throws "Missing required properties: variantId" even if the later outer
                        // keys are valid.
                        reader.beginObject()
                        var nextString2: String? = null
                        var nextString3: String? = null
                        while (reader.hasNext()) {
                            // This nextName5 shadows the outer variable, so the outer key is
                            // unaffected once the nested loop ends.
                            val nextName5 = reader.nextName()
                            if (nextName5 == "rolloutId") {
                                nextString2 = reader.nextString()
                                if (nextString2 == null) {
                                    throw NullPointerException("Null rolloutId")
                                }
                            } else if (!nextName5.equals("variantId")) {
                                reader.skipValue()
                            } else {
                                nextString3 = reader.nextString()
                                if (nextString3 == null) {
                                    throw NullPointerException("Null variantId")
                                }
                            }
                        }
                        reader.endObject()
                        var missing = ""
                        if (nextString2 == null) {
                            missing += " rolloutId"
                        }
                        if (nextString3 == null) {
                            missing += " variantId"
                        }
                        if (missing.isEmpty()) {
                            builder.rolloutVariant = RolloutVariant(nextString2, nextString3)
                        } else {
                            throw IllegalStateException("Missing required properties:$missing")
                        }
                    } else if (nextName5.equals("parameterKey")) {
                        val nextString4 = reader.nextString()
                        if (nextString4 != null) {
                            builder.parameterKey = nextString4
                        } else {
                            throw NullPointerException("Null parameterKey")
                        }
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
                builder.build()
            }
        }
    }

    override fun b(sentryOptions: o1_2) {
        // Only checks that these are Android options; nothing else is configured.
        sentryOptions as SentryAndroidOptions
    }

    /**
     * Mode 22 clears the scope, and other modes call a(null) on it.
     */
    override fun k(scope: I_2) {
        return when (mode) {
            22 -> scope.clear()

            else -> scope.a(null)
        }
    }

    override fun then(task: AsyncResult): Any? {
        return when (mode) {
            19 -> FcmBroadcastProcessor.d(task)
            else -> FcmBroadcastProcessor.c(task)
        }
    }

    /**
     * Class.forName throws ClassNotFoundException when the FLAC classes are not on the classpath,
     * and nothing here catches it. The true == comparison accepts the reflective result as Any?,
     * so any result other than true returns null. The returned constructor takes one primitive
     * int, and asSubclass throws if FlacExtractor is not a ConfigRule.
     */
    override fun getFlacConstructor(): Constructor<*>? {
        // The FLAC extractor is only offered when its native library is available.
        if (true == Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                .getMethod("isAvailable").invoke(null)
        ) {
            return Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(
                ConfigRule::class.java
            ).getConstructor(Int::class.javaPrimitiveType!!)
        }
        return null
    }

    /**
     * Mode 11 forwards to FacebookSdk.b, mode 12 to AppEventsManager$start$1.f, and any other mode
     * to its a.
     */
    override fun onCompleted(enabled: Boolean) {
        return when (mode) {
            11 -> FacebookSdk.b(enabled)

            12 -> `AppEventsManager$start$1`.f(enabled)

            else -> `AppEventsManager$start$1`.a(enabled)
        }
    }
}
