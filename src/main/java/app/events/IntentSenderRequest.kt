/*
 * Carries an IntentSender launch request across a Parcel. writeToParcel writes the sender, then
 * the optional fill-in intent, then the two flag ints, and CREATOR reads them back in that same
 * order.
 */
package app.events

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable request holding an [IntentSender], an optional fill-in [Intent] and its flag values.
 */
@SuppressLint("BanParcelableUsage")
class IntentSenderRequest(
    val intentSender: IntentSender,
    val fillInIntent: Intent?,
    val flagsMask: Int,
    val flagsValues: Int
) : Parcelable {

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order must match createFromParcel, since changing one without the other misreads every
     * later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intentSender, flags)
        dest.writeParcelable(fillInIntent, flags)
        dest.writeInt(flagsMask)
        dest.writeInt(flagsValues)
    }

    companion object {
        @JvmField
        val CREATOR: Creator<IntentSenderRequest> = object : Creator<IntentSenderRequest> {
            // The sender is required, so a null read throws at the !!. The fill-in intent may come
            // back null.
            override fun createFromParcel(inParcel: Parcel): IntentSenderRequest {
                return IntentSenderRequest(
                    inParcel.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!,
                    inParcel.readParcelable(Intent::class.java.classLoader),
                    inParcel.readInt(),
                    inParcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<IntentSenderRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
