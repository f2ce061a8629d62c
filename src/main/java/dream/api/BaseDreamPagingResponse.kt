/*
 * A page of results of any type, plus a count that is private to the class.
 */
package dream.api

data class BaseDreamPagingResponse<T>(
    val results: List<T>,
    
    private val count: Int,
)
