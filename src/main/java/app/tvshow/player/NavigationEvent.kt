package app.tvshow.player

/** The show screen's share and download events, as it observes them. */
typealias NavigationEvent = ShareState
