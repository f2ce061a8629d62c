/*
 * A named analytics event. A null params means it carries no parameters.
 */
package analytics

data class AnalyticsEvent(val name: String, val params: HashMap<String, Any>?)
