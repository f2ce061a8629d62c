package sqlite

/**
 * A query made of its SQL and the arguments to bind into a statement.
 */
interface SqliteQuery {
    /**
     * The SQL query.
     */
    val sql: String

    /**
     * Called to bind arguments into a statement.
     *
     * @param statement The statement to bind the arguments into.
     */
    fun bindTo(statement: SqliteProgram)
}
