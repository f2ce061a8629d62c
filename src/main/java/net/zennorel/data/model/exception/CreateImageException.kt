package net.zennorel.data.model.exception

import dream.api.ErrorCode

/**
 * The server refused to create a dream image; [errorCode] tells why.
 */
class CreateImageException(val errorCode: ErrorCode, message: String?) : Exception(message)
