package app.util2

// Four thread locals are created while the file class initializes; none of them is kept
@JvmField
val INITIAL_SLOT: Int = run {
    // The array is local, so these thread locals become unreachable right after initialization.
    val locals = arrayOfNulls<ThreadLocal<Any?>>(4)
    for (i in 0 until 4) {
        locals[i] = ThreadLocal()
    }
    // The stored value is always zero.
    0
}
