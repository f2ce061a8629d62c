/*
 * A therapist's card data: name, optional avatar, tags, and a rating with its count.
 */
package therapist

data class Expert(
    val id: String,
    val name: String,
    val surname: String,
    val avatar: String?,
    val tags: List<String>,
    val rating: Float,
    val ratingsCount: Int
)
