package app.chat2

/**
 * purchasing defaults to false and is mutable after construction.
 */
data class IncomingServiceMessage(var purchasing:Boolean = false): IncomingMessage() {
    // The chat screen shows a purchasing service as loading.
    var isLoading: Boolean
        get() = purchasing
        set(value) { purchasing = value }

    @set:JvmName("setIsPurchasing")
    var isPurchasing: Boolean
        get() = purchasing
        set(value) { purchasing = value }
}
