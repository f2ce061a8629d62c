/*
 * Its one method, query, ignores the type parameters: it takes four Any? arguments and returns an
 * SQLiteCursor.
 */
package functions

import S6.b_2
import android.database.sqlite.SQLiteCursor

interface Function4<in P1, in P2, in P3, in P4, out R> : b_2<R> {
    fun query(
        table: Any?,
        columns: Any?,
        selection: Any?,
        selectionArgs: Any?
    ): SQLiteCursor
}
