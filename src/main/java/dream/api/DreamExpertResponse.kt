package dream.api

/**
 * The expert of a dream chat; stored as JSON in the DreamResponse table.
 */
data class DreamExpertResponse(val name: String)
