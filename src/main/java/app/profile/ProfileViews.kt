/*
 * Pairs an expert's uuid with a view count; two instances are equal when both match.
 */
package app.profile

data class ProfileViews(
    val expertUuid:String,
    val viewCount:Int
)
