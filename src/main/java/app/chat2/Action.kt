/*
 * Holds one chat action as a plain value: a required button label and type, plus optional service,
 * category, description, image, expert name, price and paid details. Equality, hashing and text
 * output are written out by hand over all ten properties.
 */
package app.chat2

class Action(
    val buttonText: String,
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
     * Two actions are equal only when all ten properties match, with a null property matching only
     * another null. The checks stop at the first difference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Action) return false

        if (buttonText != other.buttonText) return false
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
     * Folds the properties in the same order equals checks them, as result = 31 * result + h, with
     * null counting as 0. For example, with every optional field null the result is 31^9 *
     * h(buttonText) + 31^8 * h(type), wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        var result = buttonText.hashCode()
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

    /**
     * Prints every property by name, and null values appear as null.
     */
    override fun toString(): String {
        return "Action(" +
            "buttonText=$buttonText, " +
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
