package report

/**
 * Body of v2/reports, for the session and therapist that v2/reports/status asks about.
 */
data class ReportRequest(
    val sessionUuid: String,
    val therapistUuid: String
)
