/*
 * Picks a Channel from the Android SDK level, which is read once by reflection: below 34 gives
 * BalanceType, otherwise or when unknown RandomSource(0).
 */
package app.channel

import app.base.BaseSelector
import app.random.RandomSource
import app.transport.BalanceType
import app.transport.Channel

class ChannelSelector : BaseSelector {

    constructor() : super(0)

    /**
     * The Int is discarded, and both constructors pass 0 to BaseSelector.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(ignored: Int) : super(0)

    fun selectChannel(): Channel {
        // Example: 33 selects BalanceType, while 34 or a null level selects RandomSource.
        return if (SdkVersion.sdkInt != null && SdkVersion.sdkInt < 34) {
            BalanceType()
        } else {
            RandomSource(0)
        }
    }

    object SdkVersion {
        // null, если определить SDK не удалось.
        @JvmField
        val sdkInt: Int? = runCatching {
            // Any lookup failure, a non-Int result or a non-positive value leaves sdkInt null.
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }
}
