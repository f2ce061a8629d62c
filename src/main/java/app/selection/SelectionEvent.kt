package app.selection

/**
 * The choice a screen hands back, as an id: the zodiac sign found for a birth date.
 */
class SelectionEvent(val value: Int)
