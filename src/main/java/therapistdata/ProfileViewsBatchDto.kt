package therapistdata

/**
 * Body of therapists/services/impression: the stored view counts, one entry per therapist.
 */
data class ProfileViewsBatchDto(val views: List<ProfileViewsDto>)
