package app.tvshow.player

/**
 * What the episode screen is asked to do with a file: share it or save it.
 */
sealed class ShareState
