package sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import sqlite.framework.FrameworkDatabase
import java.io.Closeable
import java.io.File
import kotlin.text.n_2

/**
 * Creates and opens a database.
 */
interface SqliteOpenHelper : Closeable {
    /**
     * The name of the database, or `null`.
     */
    val databaseName: String?

    /**
     * Enables or disables the use of write-ahead logging for the database.
     *
     * @param enabled `true` if write-ahead logging should be enabled, `false` if it should be disabled.
     */
    fun setWriteAheadLoggingEnabled(enabled: Boolean)

    /**
     * The database opened for reading and writing.
     */
    val writableDatabase: SqliteDatabase

    /**
     * Callbacks for creating, upgrading, downgrading and opening a database.
     */
    abstract class OpenCallback constructor(
        /**
         * The version of the database defined by this class.
         */
        val version: Int
    ) {

        /**
         * Called when the database connection is configured.
         *
         * @param db The database.
         */
        open fun onConfigure(db: FrameworkDatabase): Unit {
        }

        /**
         * Called when the database is created for the first time.
         *
         * @param db The database.
         */
        abstract fun onCreate(db: FrameworkDatabase): Unit

        /**
         * Called when the database needs to be upgraded.
         *
         * @param db The database.
         * @param oldVersion The old database version.
         * @param newVersion The new database version.
         */
        abstract fun onUpgrade(db: FrameworkDatabase, oldVersion: Int, newVersion: Int)

        /**
         * Called when the database needs to be downgraded.
         *
         * @param db The database.
         * @param oldVersion The old database version.
         * @param newVersion The new database version.
         */
        abstract fun onDowngrade(db: FrameworkDatabase, oldVersion: Int, newVersion: Int)

        /**
         * Called when the database has been opened.
         *
         * @param db The database.
         */
        open fun onOpen(db: FrameworkDatabase): Unit {
        }

        /**
         * Because this is a companion, deleteDatabase is called on OpenCallback itself, with no
         * instance needed.
         */
        companion object Function {
            /**
             * Deletes the database file of a given name. In-memory and blank names are skipped.
             *
             * @param databaseName The name of the database file.
             */
            fun deleteDatabase(databaseName: String) {
                // ":memory:" is SQLite's name for an in-memory database, which has no file on disk
                // to delete.
                if (n_2.h(databaseName, ":memory:")) {
                    return
                }

                // Trims characters up to ' ' from both ends of the name
                val trim = {
                    var length = databaseName.length - 1
                    var i = 0
                    var startFound = false

                    while (i <= length) {
                        // Before the first kept character is found, the front character is tested;
                        // after that, the back one. For example, "  a.db " ends with i = 2 and
                        // length = 5, giving "a.db".
                        val match = if (!startFound) !(databaseName[i] <= ' ') else !(databaseName[length] <= ' ')
                        if (!startFound) {
                            if (match) {
                                startFound = true
                            } else {
                                ++i
                            }
                        } else {
                            if (match) break
                            --length
                        }
                    }
                    databaseName.subSequence(i, length + 1).toString()
                }
                // An empty name or one of only characters up to ' ' trims to "" and is skipped.
                // The trimmed copy is used only for this check.
                val isEmpty = trim().length == 0
                if (isEmpty) {
                    return
                }

                // Any exception is swallowed, so a caller gets no sign that the file may still
                // exist.
                try {
                    // The untrimmed name is the file path; a relative name resolves against the
                    // process working directory. The framework call also removes the journal,
                    // shared-memory and write-ahead-log files next to the database.
                    SQLiteDatabase.deleteDatabase(File(databaseName))
                } catch (e: Exception) {
                    // Failures while deleting are ignored
                }
            }
        }
    }

    /**
     * The configuration used by [OpenHelperFactory] to create a [SqliteOpenHelper].
     */
    class Configuration2
    /**
     * @param context Context to use to open or create the database.
     * @param name Name of the database file, may be null.
     * @param callback The callback class to handle creation, upgrade and downgrade.
     */
    constructor(
        val context: Context,
        val name: String?,
        val callback: OpenCallback,
        val useNoBackupDirectory: Boolean,
        val allowDataLoss: Boolean
    )

    /**
     * Factory class to create instances of [SqliteOpenHelper] using [Configuration2].
     */
    interface OpenHelperFactory {
        /**
         * Creates an instance of [SqliteOpenHelper] using the given configuration.
         *
         * @param configuration The configuration to use while creating the open helper.
         *
         * @return The created open helper.
         */
        fun create(configuration: Configuration2): SqliteOpenHelper
    }
}
