/*
 * Error body with a status code and two nullable detail texts.
 */
package app.response

data class ApiError(val status: Int, val detail: String?, val detailMessage: String?)
