/*
 * Binds NULL to four statement positions, which are one-based as SQLite statement binding
 * requires.
 */
package binding

import androidx.sqlite.db.SupportSQLiteStatement

object StatementHelper {
    /**
     * Binds NULL at the four given indexes, for the columns of an absent embedded object.
     */
    @JvmStatic
    fun writeFourInts(statement: SupportSQLiteStatement, first: Int, second: Int, third: Int, fourth: Int) {
        statement.bindNull(first)
        statement.bindNull(second)
        statement.bindNull(third)
        statement.bindNull(fourth)
    }
}
