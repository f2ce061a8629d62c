/*
 * PagingResponse subtype for dreams that adds no members of its own.
 */
package dream.api

import paging.PagingResponse

class DreamPagingResponse : PagingResponse()
