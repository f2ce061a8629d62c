package app.event

/**
 * The in-app events sent through CommonEventSender to whoever listens.
 */
sealed class AnalyticsEvent
