/*
 * Resolves a cursor column index by name, trying the plain name, then the backtick-quoted name,
 * then a table-prefixed suffix match on old API levels. It throws with the available columns
 * listed when every lookup fails.
 */
package app.db.util

import android.database.Cursor
import android.os.Build

/**
 * Returns the index of the column with the given name, or throws an
 * IllegalArgumentException if not found.
 */
public fun getColumnIndexOrThrow(c: Cursor, name: String): Int {
    var index = c.getColumnIndex(name)
    if (index >= 0) {
        return index
    }
    index = c.getColumnIndex("`$name`")
    if (index >= 0) {
        return index
    }
    // The suffix scan runs only up to API 25, and never for an empty name.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && name.isNotEmpty()) {
        // Fall back to table-prefixed column names ("table.name" or "`table.name`").
        index = findColumnIndexBySuffix(c.columnNames, name)
    }
    if (index >= 0) {
        return index
    }

    // Reading the names is guarded so that a failure here still ends in the missing-column error
    // rather than a different exception.
    val availableColumns = try {
        c.columnNames.joinToString()
    } catch (e: Exception) {
        "unknown"
    }
    throw IllegalArgumentException(
        "column '$name' does not exist. Available columns: $availableColumns",
    )
}

private fun findColumnIndexBySuffix(columnNames: Array<String>, name: String): Int {
    val suffix = ".$name"
    val backtickSuffix = ".$name`"
    columnNames.forEachIndexed { index, columnName ->
        if (columnName.length >= name.length + 2) {
            if (columnName.endsWith(suffix)) {
                return index
            } else if (columnName[0] == '`' && columnName.endsWith(backtickSuffix)) {
                return index
            }
        }
    }
    return -1
}
