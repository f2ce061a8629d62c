/*
 * Holds one therapist's listing data, with two sets of alias methods that return the same
 * properties under other names. pricePerMin is the only mutable field. After clearPricePerMin
 * runs, every price getter for that field returns null. The license number, presentation data and
 * psychology scopes are private and have no accessors.
 */
package therapist

data class Therapist(
    val firstName: String,
    val imageUrl: String?,
    val lastName: String,
    private val licenseNumber: String?,
    private val presentationData: PresentationData?,
    private val psychologyScopes: List<String>,
    val specializations: List<String>,
    val uuid: String,
    val about: String,
    val rating: Float,
    val online: Boolean,
    val inSession: Boolean,
    val reviewCount: Int,
    var pricePerMin: Float?,
    val discountPricePerMin: Float?,
    val discount: Int?,
) {
    /**
     * After this call, getSessionPrice and sessionPrice both return null; the discounted price is
     * unchanged.
     */
    fun clearPricePerMin() {
        pricePerMin = null
    }

    /**
     * Each alias returns its property unchanged, with no formatting or fallback.
     */
    fun getId() = uuid
    fun getAvatarUrl() = imageUrl
    fun getSpecialties() = specializations
    fun getDescription() = about
    fun isBusy() = inSession
    fun isAvailable() = online
    fun getDiscountPercent() = discount
    fun getSessionPrice() = pricePerMin
    fun getDiscountedPrice() = discountPricePerMin

    /**
     * The same values again, through names without the get prefix.
     */
    fun avatarUrl() = imageUrl
    fun bio() = about
    fun isOnline() = online
    fun discountPercent() = discount
    fun sessionPrice() = pricePerMin
    fun discountPrice() = discountPricePerMin
    fun rating() = rating
    fun reviewCount() = reviewCount

    // The home card reads these through getters; the JVM names keep clear of the properties' own.
    @JvmName("firstNameOf")
    fun getFirstName() = firstName
    @JvmName("lastNameOf")
    fun getLastName() = lastName
    /**
     * Without these JVM names, the getters would clash with the JVM getters generated for the
     * properties.
     */
    @JvmName("ratingOf")
    fun getRating() = rating
    // The home card shows the review count in brackets beside the rating.
    fun getExperienceYears() = reviewCount
}
