package core

/**
 * The special object which is used only
 * to mark the property as not initialized.
 */
@PublishedApi
internal object UninitializedValue
