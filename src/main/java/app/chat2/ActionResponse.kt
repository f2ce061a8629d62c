/*
 * Holds an action in the shape decoded from JSON: a required title and type with optional service,
 * category, description, image, expert, price and paid fields. Equality, hashing and text output
 * are written out by hand over all ten properties.
 */
package app.chat2

class ActionResponse(
    val title: String,
    val type: String,
    val serviceId: Int?,
    val category: String?,
    val description: String?,
    val image: String?,
    val expertFirstName: String?,
    val expertLastName: String?,
    val price: Float?,
    val paid: Boolean?
) {

    /**
     * Equal only when title, type and all eight optional properties match, with null matching only
     * null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionResponse) return false

        if (title != other.title) return false
        if (type != other.type) return false
        if (serviceId != other.serviceId) return false
        if (category != other.category) return false
        if (description != other.description) return false
        if (image != other.image) return false
        if (expertFirstName != other.expertFirstName) return false
        if (expertLastName != other.expertLastName) return false
        if (price != other.price) return false
        if (paid != other.paid) return false

        return true
    }

    /**
     * Uses the same 31-multiplier fold in equals' field order, with nulls counting as 0. With only
     * title and type set, the hash is 31^9 * h(title) + 31^8 * h(type), modulo Int overflow.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (serviceId?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (expertFirstName?.hashCode() ?: 0)
        result = 31 * result + (expertLastName?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (paid?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ActionResponse(" +
            "title=$title, " +
            "type=$type, " +
            "serviceId=$serviceId, " +
            "category=$category, " +
            "description=$description, " +
            "image=$image, " +
            "expertFirstName=$expertFirstName, " +
            "expertLastName=$expertLastName, " +
            "price=$price, " +
            "paid=$paid" +
       ")"
    }
}
