/*
 * Holds user data as received, with status, balance type and birthday still plain strings and most
 * fields nullable. It overrides equals, hashCode and toString by hand, each over the same thirteen
 * constructor fields in the same order, so two instances with equal field values act as one key in
 * sets and maps.
 */
package app.model

class UserResponse(
    val email: String?,
    val nickname: String,
    val phoneNumber: String,
    val avatarUrl: String?,
    val status: String,
    val questionaryStatus: String?,
    val initTherapy: Boolean?,
    val paymentRequired: Boolean?,
    val balanceType: String?,
    val zodiac: ProfileSign?,
    val toolbarImage: String?,
    val birthday: String?,
    val emailOptIn: Boolean?
) {

    /**
     * Checks identity first, then type, then compares fields one at a time and returns false at
     * the first mismatch; two null values count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The is check also rejects null, so equals(null) returns false.
        if (other !is UserResponse) return false

        if (email != other.email) return false
        if (nickname != other.nickname) return false
        if (phoneNumber != other.phoneNumber) return false
        if (avatarUrl != other.avatarUrl) return false
        if (status != other.status) return false
        if (questionaryStatus != other.questionaryStatus) return false
        if (initTherapy != other.initTherapy) return false
        if (paymentRequired != other.paymentRequired) return false
        if (balanceType != other.balanceType) return false
        // Relies on ProfileSign's own equals; without one this compares references.
        if (zodiac != other.zodiac) return false
        if (toolbarImage != other.toolbarImage) return false
        if (birthday != other.birthday) return false
        if (emailOptIn != other.emailOptIn) return false

        return true
    }

    /**
     * Starts from the email hash, or 0 when it is null, then for each later field multiplies by 31
     * and adds that field's hash, with 0 for null; for example, a null email and nickname "a" give
     * 31 * 0 + 97 = 97 here.
     */
    override fun hashCode(): Int {
        var result = email?.hashCode() ?: 0
        // nickname, phoneNumber and status are non-null types, so they need no zero fallback.
        result = 31 * result + nickname.hashCode()
        result = 31 * result + phoneNumber.hashCode()
        result = 31 * result + (avatarUrl?.hashCode() ?: 0)
        result = 31 * result + status.hashCode()
        result = 31 * result + (questionaryStatus?.hashCode() ?: 0)
        result = 31 * result + (initTherapy?.hashCode() ?: 0)
        result = 31 * result + (paymentRequired?.hashCode() ?: 0)
        result = 31 * result + (balanceType?.hashCode() ?: 0)
        result = 31 * result + (zodiac?.hashCode() ?: 0)
        result = 31 * result + (toolbarImage?.hashCode() ?: 0)
        result = 31 * result + (birthday?.hashCode() ?: 0)
        result = 31 * result + (emailOptIn?.hashCode() ?: 0)
        return result
    }

    /**
     * Null fields print as the text null, for example "email=null".
     */
    override fun toString(): String {
        return "UserResponse(" +
                "email=$email, " +
                "nickname=$nickname, " +
                "phoneNumber=$phoneNumber, " +
                "avatarUrl=$avatarUrl, " +
                "status=$status, " +
                "questionaryStatus=$questionaryStatus, " +
                "initTherapy=$initTherapy, " +
                "paymentRequired=$paymentRequired, " +
                "balanceType=$balanceType, " +
                "zodiac=$zodiac, " +
                "toolbarImage=$toolbarImage, " +
                "birthday=$birthday, " +
                "emailOptIn=$emailOptIn" +
                ")"
    }

}
