/*
 * Wraps a fixed SQL string as a SqliteQuery with no arguments; ArgBinder holds a general routine
 * that binds an array of Kotlin values to a program by their type.
 */
package sqlite

/**
 * A query wrapping a plain SQL string.
 *
 * @param query The query including sorting, grouping etc.
 */
class SimpleQuery(
    val query: String
) : SqliteQuery {

    override val sql: String
        get() = query

    object ArgBinder {

        fun bindArgs(
            statement: SqliteProgram,
            bindArgs: Array<Any?>?
        ) {
            // A null array binds nothing, which is what bindTo relies on.
            if (bindArgs == null) {
                return
            }
            val limit = bindArgs.size
            for (i in 0 until limit) {
                val arg = bindArgs[i]
                when (arg) {
                    // Parameters are 1-based, so array slot i binds at i + 1; for example
                    // arrayOf("a", 5, null) binds a string at 1, the long 5 at 2 and null at 3.
                    null -> statement.bindNull(i + 1)
                    is ByteArray -> statement.bindBlob(arg, i + 1)
                    is Float -> statement.bindDouble(
                        (arg).toDouble(),
                        (i + 1)
                    )
                    is Double -> statement.bindDouble(
                        (arg),
                        (i + 1)
                    )
                    is Long -> statement.bindLong((arg), (i + 1))
                    is Int -> statement.bindLong(
                        (arg).toLong(),
                        (i + 1)
                    )
                    is Short -> statement.bindLong(
                        (arg).toLong(),
                        (i + 1)
                    )
                    is Byte -> statement.bindLong(
                        (arg).toLong(),
                        (i + 1)
                    )
                    is String -> statement.bindString((i + 1), (arg))
                    is Boolean -> {
                        // Booleans are stored as the integer 1 or 0.
                        val value = if (arg) 1 else 0
                        statement.bindLong(value.toLong(), (i + 1))
                    }
                    else -> throw IllegalArgumentException(
                        "Cannot bind " + arg + " at index " + (i + 1)
                                + " Supported types: Null, ByteArray, Float, "
                                + "Double, Long, Int, Short, Byte, String"
                    )
                }
            }
        }
    }

    /**
     * Passes no arguments, so the SQL runs exactly as given.
     */
    override fun bindTo(statement: SqliteProgram) {
        ArgBinder.bindArgs(statement, null)
    }

}
