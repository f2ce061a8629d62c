package app.chat2

/**
 * purchasing defaults to false and is mutable after construction.
 */
data class IncomingServiceMessage(var purchasing:Boolean = false): IncomingMessage() {
    // As Message2 compares it (the message and purchasing), so a row redraws once the service is paid
    override fun equals(other: Any?) = super.equals(other)

    // The chat screen shows a purchasing service as loading.
    var isLoading: Boolean
        get() = purchasing
        set(value) { purchasing = value }

    @set:JvmName("setIsPurchasing")
    var isPurchasing: Boolean
        get() = purchasing
        set(value) { purchasing = value }
}
