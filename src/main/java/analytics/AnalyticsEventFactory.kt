package analytics

object AnalyticsEventFactory {
    /**
     * Event names are the exact strings sent to sinks, so renaming breaks existing reports.
     */
    const val EVENT_SIGN_UP = "sign_up"
    const val EVENT_LOGIN = "login"
    /**
     * Unlike the other lowercase event names, this value is uppercase.
     */
    const val EVENT_PURCHASE = "EVENT_PURCHASE"
    const val EVENT_GARRODEX_CLICK = "dream_widget_click"
    const val EVENT_HOROSCOPE_CLICK = "horoscope_widget_click"
    const val EVENT_HOROSCOPE_READ = "horoscope_read"
    const val EVENT_HOROSCOPE_DATE_ENTERED = "horoscope_date_entered"
    const val EVENT_DREAM_VISUALIZATION = "dream_visualization"
    const val EVENT_DREAM_INTERPRETATION = "dream_interpretation"
    const val EVENT_PURCHASE_CLICK = "screen_purchase_click"
    const val EVENT_PAID_CHAT = "paid_chat"
    const val EVENT_DREAM_PURCHASE = "dream_purchase"
    const val EVENT_DREAM_SUBSCRIPTION = "dream_subscription"
    const val EVENT_DREAM_SESSION = "dream_session"
    const val EVENT_FIRST_CHAT = "first_chat"
    const val EVENT_TUTORIAL_BEGIN = "tutorial_begin"
    const val EVENT_TUTORIAL_COMPLETE = "tutorial_complete"
    const val EVENT_SMS_REQUEST = "sms_request"
    const val EVENT_SMS_ACTIVATE = "sms_activate"
    const val EVENT_VIDEO_VIEW = "video_view"

    /**
     * Parameter keys for video events, visible only inside this object.
     */
    private const val SHOW_TITLE = "show_title"
    private const val EPISODE_TITLE = "episode_title"
    private const val PROGRESS = "progress"

    /**
     * Public parameter keys are uppercase, unlike the private video keys.
     */
    const val AMOUNT = "AMOUNT"
    const val CONTENT_ID = "CONTENT_ID"
    const val CURRENCY = "CURRENCY"

    fun firstChat() = AnalyticsEvent(EVENT_FIRST_CHAT, null)

    fun create(name: String) = AnalyticsEvent(name, null)

    fun createDreamInterpretationEvent() = create(EVENT_DREAM_INTERPRETATION)

    fun horoscopeDateEntered() = create(EVENT_HOROSCOPE_DATE_ENTERED)
}
