package paging

/**
 * The base of the paged responses (DreamPagingResponse); it holds no fields of its own.
 */
open class PagingResponse
