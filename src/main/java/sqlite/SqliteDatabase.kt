/*
 * Declares the database operations: compiling statements, transactions, queries that return a
 * Cursor from raw SQL or a SqliteQuery, optionally with a cancellation signal, and direct SQL
 * execution; closing comes from Closeable.
 */
package sqlite

import android.database.Cursor
import android.database.SQLException
import android.os.CancellationSignal
import java.io.Closeable

/**
 * A database that compiles statements, runs queries and executes SQL.
 */
interface SqliteDatabase : Closeable {
    fun compileStatement(sql: String): SqliteStatement

    fun beginTransaction()

    fun beginTransactionNonExclusive()

    fun endTransaction()

    fun setTransactionSuccessful()

    fun yieldIfContendedSafely(): Boolean

    fun query(query: String): Cursor

    fun query(query: SqliteQuery): Cursor

    fun query(query: SqliteQuery, cancellationSignal: CancellationSignal?): Cursor

    @Throws(SQLException::class)
    fun execSQL(sql: String)

    val isOpen: Boolean

    val isDbLockedByCurrentThread: Boolean
}
